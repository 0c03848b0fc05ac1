/* One opaque ARGB int a pixel; the bands move with frame. */
kernel void wave(global uint *pixels, int width, int frame) {
	int x = get_global_id(0);
	int y = get_global_id(1);
	uint r = (x + 2 * frame) & 0xff;
	uint g = (y + frame) & 0xff;
	uint b = (x + y - 3 * frame) & 0xff;
	pixels[y * width + x] = 0xff000000u | (r << 16) | (g << 8) | b;
}
