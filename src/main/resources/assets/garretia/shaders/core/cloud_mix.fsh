#version 150

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

uniform vec4 ColorModulator;
uniform float Mix;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // The deck at the two rain levels it lies between, blended by how far the walk has come.
    vec4 color = mix(texture(Sampler0, texCoord0), texture(Sampler1, texCoord0), Mix) * vertexColor * ColorModulator;
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color;
}
