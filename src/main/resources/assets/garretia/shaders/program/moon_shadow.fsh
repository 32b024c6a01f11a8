#version 150

uniform sampler2D DepthSampler;
uniform sampler2D Height0;
uniform sampler2D Height1;
uniform sampler2D Height2;
uniform sampler2D AxisEast;
uniform sampler2D AxisUp;
uniform sampler2D AxisSouth;
uniform sampler2D BlockLight;

uniform mat4 InvProjView;
// Depth to NDC as depth * x + y, and the depth where nothing is drawn.
uniform vec2 DepthToNdc;
uniform float FarDepth;
uniform vec3 CameraPos;
// Each picture's first sample's x and z, blocks between samples, and samples a side.
uniform vec4 Level0;
uniform vec4 Level1;
uniform vec4 Level2;
uniform vec4 Axes;
uniform vec4 Blocks;
// The sun's direction in the Moon's frame.
uniform vec3 Sun;
uniform float Top;
uniform float Keep;
uniform float Strength;
uniform float Gamma;
// The radius Distant Horizons bends its ground by; 0 for none.
uniform float Curve;

in vec2 texCoord;

out vec4 fragColor;

vec2 onPicture(vec2 xz, vec4 place) {
    return ((xz - place.xy) / place.z + 0.5) / place.w;
}

bool inside(vec2 uv) {
    return all(greaterThanEqual(uv, vec2(0.0))) && all(lessThanEqual(uv, vec2(1.0)));
}

// The ground's height at a spot from the finest picture that holds it, and that picture's
// spacing; far below everything where none does.
float ground(vec2 xz, out float spacing) {
    vec2 uv = onPicture(xz, Level0);
    if (inside(uv)) {
        spacing = Level0.z;
        return texture(Height0, uv).r;
    }
    uv = onPicture(xz, Level1);
    if (inside(uv)) {
        spacing = Level1.z;
        return texture(Height1, uv).r;
    }
    uv = onPicture(xz, Level2);
    spacing = Level2.z;
    return inside(uv) ? texture(Height2, uv).r : -1.0e9;
}

void main() {
    float depth = texture(DepthSampler, texCoord).r;
    if (depth == FarDepth) {
        discard;
    }
    vec4 at = InvProjView * vec4(texCoord * 2.0 - 1.0, depth * DepthToNdc.x + DepthToNdc.y, 1.0);
    vec3 rel = at.xyz / at.w;
    // Distant Horizons' far ground is bent down with distance; the bend is undone.
    if (Curve > 0.0) {
        rel.y += Curve - sqrt(max(Curve * Curve - dot(rel.xz, rel.xz), 0.0));
    }
    vec3 p = rel + CameraPos;

    // The sun in the ground's own axes at this spot: east, up and south.
    vec2 axes = onPicture(p.xz, Axes);
    vec3 sun = normalize(vec3(dot(Sun, texture(AxisEast, axes).rgb), dot(Sun, texture(AxisUp, axes).rgb),
            dot(Sun, texture(AxisSouth, axes).rgb)));

    float shade = 0.0;
    if (sun.y <= 0.0) {
        // The sun is down here.
        shade = 1.0;
    } else {
        // Walk toward the sun until the ground stands above the ray, or the ray clears the
        // highest ground.
        float t = 0.5;
        for (int i = 0; i < 96; i++) {
            vec3 q = p + sun * t;
            if (q.y > Top) {
                break;
            }
            float spacing;
            if (ground(q.xz, spacing) > q.y) {
                shade = 1.0;
                break;
            }
            t += max(spacing * 0.75, t * 0.03);
        }
    }
    if (shade <= 0.0) {
        discard;
    }
    // Block light on Minecraft's own ground keeps that ground lit.
    vec2 blocks = onPicture(p.xz, Blocks);
    float lit = inside(blocks) ? texture(BlockLight, blocks).r : 0.0;
    // The Earth's light keeps some of the ground's, and a brighter picture lightens the shadow.
    fragColor = vec4(0.0, 0.0, 0.0, Strength * shade * (1.0 - Keep) * (1.0 - lit) * (1.0 - 0.5 * Gamma));
}
