#version 150

in vec3 Position;

out vec2 texCoord;

void main() {
    // The quad's corners are the screen's own, in clip space.
    gl_Position = vec4(Position.xy, 0.0, 1.0);
    texCoord = Position.xy * 0.5 + 0.5;
}
