/* Stand-in for AndEngine GLES2's IShape: an entity with an area that can be touched and hit. */
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;

public interface IShape extends IEntity, ITouchArea {
	float getWidth();

	float getHeight();

	boolean collidesWith(IShape pOtherShape);

	void setBlendFunction(int pBlendFunctionSource, int pBlendFunctionDestination);
}
