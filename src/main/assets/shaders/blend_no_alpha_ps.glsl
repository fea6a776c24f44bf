// uTexture0 blended into uTexture1 by uBlend, opaque.
precision mediump float;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform float uBlend;
varying vec2 vTexCoord;

void main() {
	gl_FragColor = vec4(mix(texture2D(uTexture0, vTexCoord).rgb, texture2D(uTexture1, vTexCoord).rgb, uBlend), 1.0);
}
