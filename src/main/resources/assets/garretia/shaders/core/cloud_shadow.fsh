#version 150

uniform sampler2D DepthSampler;
uniform sampler2D CloudSampler;
uniform sampler2D NextSampler;

uniform float Mix;
uniform mat4 InvProjView;
uniform vec3 CameraPos;
// How far the cloud casting on a spot lies toward the sun, per block below the clouds.
uniform vec2 Shift;
uniform vec2 Wind;
uniform float CloudY;
uniform float Strength;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float depth = texture(DepthSampler, texCoord).r;
    // Nothing drawn here: sky.
    if (depth >= 1.0) {
        discard;
    }
    vec4 at = InvProjView * vec4(texCoord * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    vec3 world = at.xyz / at.w + CameraPos;
    if (world.y >= CloudY) {
        discard;
    }
    // The deck's spot over this one along the sun, on the deck's map of 25600 blocks.
    vec2 uv = (world.xz + Shift * (CloudY - world.y) - Wind) / 25600.0;
    float cloud = mix(texture(CloudSampler, uv).a, texture(NextSampler, uv).a, Mix);
    fragColor = vec4(0.0, 0.0, 0.0, cloud * Strength);
}
