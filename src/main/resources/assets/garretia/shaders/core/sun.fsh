#version 150

uniform vec4 ColorModulator;
// The finest granules across the surface; each level below it is half as fine.
uniform float Pixels;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

float hash(vec2 p) {
    vec3 p3 = fract(vec3(p.xyx) * 0.1031);
    p3 += dot(p3, p3.yzx + 33.33);
    return fract((p3.x + p3.y) * p3.z);
}

float noise(vec2 p) {
    vec2 i = floor(p);
    vec2 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x),
               mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), f.x), f.y);
}

void main() {
    // Granules from 64 across up to Pixels across, the finer ones weaker.
    float grain = 0.0;
    float total = 0.0;
    float weight = 0.5;
    for (float cells = 64.0; cells <= Pixels; cells *= 2.0) {
        grain += weight * noise(texCoord0 * cells);
        total += weight;
        weight *= 0.5;
    }
    float k = total > 0.0 ? 0.9 + 0.2 * grain / total : 1.0;
    fragColor = vec4(vertexColor.rgb * k, vertexColor.a) * ColorModulator;
}
