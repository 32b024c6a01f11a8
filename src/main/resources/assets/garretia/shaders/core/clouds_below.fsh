#version 150

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform sampler2D DepthSampler;
uniform sampler2D DhDepthSampler;

uniform vec2 ScreenSize;
uniform float Mix;
uniform mat4 DhInverse;
// Distant Horizons' depth to NDC as depth * x + y, and its depth where nothing is drawn; x is 0
// when its depth is not this frame's.
uniform vec3 DhDepth;
uniform vec3 SunDir;
uniform float Pink;
uniform float Dust;
uniform float Light;
uniform float Rain;
uniform float SkyRain;
uniform float Thunder;
uniform float OverWorld;
uniform vec3 MoonDir;
uniform float MoonLight;

in vec2 texCoord0;
in vec4 vertexColor;
in vec3 place;
in vec3 viewPos;

out vec4 fragColor;

void main() {
    if (OverWorld > 0.5) {
        vec2 screen = gl_FragCoord.xy / ScreenSize;
        // Hidden behind Minecraft's own ground.
        if (texture(DepthSampler, screen).r < gl_FragCoord.z) {
            discard;
        }
        // And behind Distant Horizons' ground, when it lies nearer than the deck.
        if (DhDepth.x > 0.0) {
            float depth = texture(DhDepthSampler, screen).r;
            if (depth != DhDepth.z) {
                vec4 dh = DhInverse * vec4(screen * 2.0 - 1.0, depth * DhDepth.x + DhDepth.y, 1.0);
                if (length(dh.xyz / dh.w) < length(viewPos)) {
                    discard;
                }
            }
        }
    }

    vec4 deck = mix(texture(Sampler0, texCoord0), texture(Sampler1, texCoord0), Mix);

    // Daylight from the sun's height, with night's dim blue.
    float height = SunDir.y;
    float day = clamp(0.5 + 2.0 * height, 0.0, 1.0);
    vec3 light = mix(vec3(0.09, 0.10, 0.15), vec3(1.0), day);
    // A low sun warms the side of the deck toward it: pinker or dustier as the air is.
    float low = (1.0 - smoothstep(0.04, 0.34, height)) * smoothstep(-0.17, -0.03, height);
    float toward = dot(normalize(place), SunDir) * 0.5 + 0.5;
    vec3 warm = mix(mix(vec3(1.0, 0.56, 0.20), vec3(1.0, 0.45, 0.42), Pink), vec3(1.0, 0.42, 0.14), Dust * 0.5);
    light = mix(light, light * warm, low * toward);
    light *= Light;
    // The Moon's light while it is up.
    light += MoonLight * max(MoonDir.y, 0.0) * vec3(0.10, 0.12, 0.18);
    // Rain and thunder darken the deck, and a rainy sky greys it.
    light *= 1.0 - (0.55 * Rain + 0.2 * Thunder);
    light = mix(light, vec3(dot(light, vec3(0.30, 0.59, 0.11))), 0.5 * SkyRain);

    fragColor = vec4(deck.rgb * light, deck.a * vertexColor.a);
}
