uniform mat4 uMVP;
attribute vec4 aPosition;
attribute vec4 aColor;
attribute float aPointSize;
varying vec4 vColor;

void main() {
	vColor = aColor;
	gl_PointSize = aPointSize;
	gl_Position = uMVP * aPosition;
}
