#version 150

uniform sampler2D DepthSampler;

uniform vec4 ColorModulator;
// The sun's place on the screen, 0 to 1, and its radius there.
uniform vec2 SunPos;
uniform float SunSize;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // How much of the sun no ground stands before: nine looks across its disc.
    float seen = 0.0;
    for (int i = -1; i <= 1; i++) {
        for (int j = -1; j <= 1; j++) {
            seen += texture(DepthSampler, SunPos + vec2(i, j) * SunSize * 0.5).r >= 1.0 ? 1.0 : 0.0;
        }
    }
    seen /= 9.0;
    // Each sprite is soft, brightest at its middle and gone at its rim.
    float soft = 1.0 - smoothstep(0.0, 1.0, length(texCoord0));
    fragColor = vec4(vertexColor.rgb, vertexColor.a * soft * seen) * ColorModulator;
}
