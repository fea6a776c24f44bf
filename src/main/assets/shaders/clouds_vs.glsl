// uUVOffset: uv offset in xy, uv scale in z (below 1 leaves the uv unscaled)
uniform mat4 uMVP;
uniform vec3 uUVOffset;
attribute vec4 aPosition;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;

void main() {
	vTexCoord = (aTexCoord + uUVOffset.xy) * max(uUVOffset.z, 1.0);
	gl_Position = uMVP * aPosition;
}
