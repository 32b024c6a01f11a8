#version 150

in vec2 Position;

out vec2 texCoord;

void main() {
    // The strip's corners are the screen's own, in clip space.
    gl_Position = vec4(Position, 0.0, 1.0);
    texCoord = Position * 0.5 + 0.5;
}
