/* Stand-in for AndEngine GLES2's VertexBufferObjectManager; with no GL it holds nothing. */
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
