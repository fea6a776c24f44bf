// Moves each vertex from its place in one frame toward its place in the blend frame by uBlend.
uniform mat4 uMVP;
uniform float uBlend;
attribute vec3 aPosition;
attribute vec3 aPositionBlend;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;

void main() {
	vTexCoord = aTexCoord;
	gl_Position = uMVP * vec4(mix(aPosition, aPositionBlend, uBlend), 1.0);
}
