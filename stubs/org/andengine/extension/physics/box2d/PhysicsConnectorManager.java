/* Stand-in for AndEngine GLES2's PhysicsConnectorManager: the connectors, found by their shape. */
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

import org.andengine.entity.shape.IShape;

public class PhysicsConnectorManager extends ArrayList<PhysicsConnector> {
	private static final long serialVersionUID = 1L;

	public PhysicsConnector findPhysicsConnectorByShape(final IShape pShape) {
		for (final PhysicsConnector connector : this) {
			if (connector.getShape() == pShape) {
				return connector;
			}
		}
		return null;
	}

	public Body findBodyByShape(final IShape pShape) {
		final PhysicsConnector connector = findPhysicsConnectorByShape(pShape);
		return connector == null ? null : connector.getBody();
	}
}
