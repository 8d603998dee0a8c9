/*
 * Reads a shape file from the app's assets with the DOM parser and turns each body element into a
 * Box2D body in the given PhysicsWorld, adding one fixture for each circle or polygon child of
 * each fixture element. Pixel coordinates from the file are shifted so the shape's centre is the
 * origin, then divided by AndEngine's default pixel-to-metre ratio. Each built body is tied to the
 * shape through a PhysicsConnector and appended to a list that grows across load calls.
 * setAssetBasePath must be called before load for its prefix to apply.
 */
package com.vallalor.gates.common;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.andengine.entity.shape.IShape;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds Box2D bodies from shape files in the assets. A file holds one or more bodies:
 *
 * <pre>
 * &lt;bodies&gt;
 *   &lt;body type="DynamicBody"&gt;
 *     &lt;fixture density="1" friction="0.5" restitution="0.3"&gt;
 *       &lt;circle x="32" y="32" r="32"/&gt;
 *       &lt;polygon points="0,0 64,0 32,64"/&gt;
 *     &lt;/fixture&gt;
 *   &lt;/body&gt;
 * &lt;/bodies&gt;
 * </pre>
 *
 * The type is a Box2D BodyType. Coordinates are in pixels from the shape's top-left corner;
 * polygons are convex. Each body is centred on the shape and connected to it.
 */
public class PhysicsEditorLoader {

	/**
	 * Prefixed as is to every asset path in load, so it needs its own trailing slash: "shapes/"
	 * plus "door.xml".
	 */
	private String assetBasePath = "";
	private final List<Body> bodies = new ArrayList<Body>();

	public void setAssetBasePath(String assetBasePath) {
		this.assetBasePath = assetBasePath;
	}

	/**
	 * The bodies built by every load call, in order.
	 */
	public List<Body> getBodies() {
		// Returns the field itself, so a list a caller already holds keeps growing with later load
		// calls.
		return bodies;
	}

	public void load(Context context, PhysicsWorld physicsWorld, String assetPath, IShape shape,
			boolean updatePosition, boolean updateRotation) throws IOException {
		final NodeList bodyNodes;
		try (InputStream in = context.getAssets().open(assetBasePath + assetPath)) {
			bodyNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("body");
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Parser setup and XML errors become an IOException naming the file. The attribute
			// parsing below runs outside this try, so a bad number or body type throws
			// NumberFormatException or IllegalArgumentException unwrapped.
			throw new IOException("Bad shape file " + assetPath, e);
		}
		// AndEngine's default ratio is 32 pixels per metre. A 64 by 64 shape at (100, 200) gets
		// its body at ((100 + 32) / 32, (200 + 32) / 32) = (4.125, 7.25) metres.
		final float ratio = PhysicsFactory.PIXEL_TO_METER_RATIO_DEFAULT;
		final float halfWidth = shape.getWidth() / 2;
		final float halfHeight = shape.getHeight() / 2;
		for (int b = 0; b < bodyNodes.getLength(); b++) {
			final Element bodyNode = (Element) bodyNodes.item(b);
			final BodyDef bodyDef = new BodyDef();
			// The type must spell a BodyType constant exactly, such as DynamicBody. An unknown or
			// absent type makes valueOf throw.
			bodyDef.type = BodyType.valueOf(bodyNode.getAttribute("type"));
			bodyDef.position.set((shape.getX() + halfWidth) / ratio, (shape.getY() + halfHeight) / ratio);
			// AndEngine rotation is in degrees and Box2D angles are in radians, so 90 becomes
			// about 1.571.
			bodyDef.angle = (float) Math.toRadians(shape.getRotation());
			final Body body = physicsWorld.createBody(bodyDef);

			final NodeList fixtureNodes = bodyNode.getElementsByTagName("fixture");
			for (int f = 0; f < fixtureNodes.getLength(); f++) {
				final Element fixtureNode = (Element) fixtureNodes.item(f);
				// The arguments go density, elasticity (the file's restitution), friction, in that
				// order.
				final FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(
						Float.parseFloat(fixtureNode.getAttribute("density")),
						Float.parseFloat(fixtureNode.getAttribute("restitution")),
						Float.parseFloat(fixtureNode.getAttribute("friction")));
				final NodeList shapeNodes = fixtureNode.getChildNodes();
				for (int s = 0; s < shapeNodes.getLength(); s++) {
					// getChildNodes also returns the whitespace text between tags; only elements
					// are shapes.
					if (!(shapeNodes.item(s) instanceof Element)) {
						continue;
					}
					final Element shapeNode = (Element) shapeNodes.item(s);
					final Shape fixtureShape;
					// Any tag other than circle is read as a polygon.
					if (shapeNode.getTagName().equals("circle")) {
						final CircleShape circle = new CircleShape();
						// On a 64 by 64 shape, a circle with x=32 y=32 r=32 lands at (0, 0) with a
						// radius of 1 metre.
						circle.setPosition(new Vector2(
								(Float.parseFloat(shapeNode.getAttribute("x")) - halfWidth) / ratio,
								(Float.parseFloat(shapeNode.getAttribute("y")) - halfHeight) / ratio));
						circle.setRadius(Float.parseFloat(shapeNode.getAttribute("r")) / ratio);
						fixtureShape = circle;
					} else {
						// Points are split on runs of whitespace and each pair on a comma. On a 64
						// by 64 shape, "0,0 64,0 32,64" gives the vertices (-1, -1), (1, -1) and
						// (0, 1).
						final String[] points = shapeNode.getAttribute("points").trim().split("\\s+");
						final Vector2[] vertices = new Vector2[points.length];
						for (int p = 0; p < points.length; p++) {
							final String[] xy = points[p].split(",");
							vertices[p] = new Vector2((Float.parseFloat(xy[0]) - halfWidth) / ratio,
									(Float.parseFloat(xy[1]) - halfHeight) / ratio);
						}
						final PolygonShape polygon = new PolygonShape();
						polygon.set(vertices);
						fixtureShape = polygon;
					}
					fixtureDef.shape = fixtureShape;
					body.createFixture(fixtureDef);
					// Box2D copies the shape into the fixture, so the native shape is freed right
					// after each createFixture.
					fixtureShape.dispose();
				}
			}
			// There is one connector per body, all on the same shape; the two flags decide whether
			// a body moves and turns the sprite.
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(shape, body, updatePosition, updateRotation));
			bodies.add(body);
		}
	}
}
