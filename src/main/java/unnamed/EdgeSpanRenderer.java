/*
 * Fills a polygon one pixel row at a time with solid spans, on coordinates in 8-bit fixed point
 * where 256 is one pixel. drawSpans sorts vertex indices by y, then walks rows downward, sampling
 * each at its centre (y + 128); each vertex reached adds or removes the two edges meeting there in
 * the active list held in curX, step and edgeOf. The active edges are re-sorted by x every row and
 * taken in pairs as span ends. The static flags and palette are shared by every instance and read
 * on each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Scanline polygon filler; coordinates are fixed point with 8 fractional bits.
public final class EdgeSpanRenderer {
        /**
         * When set, each span's end pixels are drawn in a blend of the current colour and
         * endColor, weighted by where the edge falls inside that pixel.
         */
        public static boolean antialias = true;
        public static boolean drawOutline = false;
        /**
         * When non-null, each row's colour is taken from here instead of startColor; the index is
         * masked to 0..255, so it needs 256 entries.
         */
        public static int[] palette = null;
        public static int paletteOffset = 0;
        /**
         * x of each active edge at the current sample line, in fixed point, kept in step with step
         * and edgeOf at the same index.
         */
        private int[] curX;
        /**
         * Change in x per pixel row of the matching edge, in fixed point.
         */
        private int[] step;
        /**
         * Key vertex of each active edge: the first vertex given to addEdge, which removeEdge
         * later searches for.
         */
        private int[] edgeOf;
        /**
         * Vertex indices sorted by ascending y.
         */
        private int[] order;
        private int[] xs, ys;
        private int activeCount;

        /**
         * All four arrays have maxVerts slots, so vcount and the number of edges active at once
         * must each stay within maxVerts.
         */
        public EdgeSpanRenderer(final int maxVerts) {
                curX = new int[maxVerts];
                step = new int[maxVerts];
                edgeOf = new int[maxVerts];
                order = new int[maxVerts];
        }

        /**
         * Colors are 0xRRGGBB; the top byte is ignored. prevIndex[i] and nextIndex[i] are the two
         * neighbours of vertex i. With isVertical set, x and y swap, so each sample line becomes a
         * screen column.
         */
        public final void drawSpans(final Graphics g, final int vcount,
                                   final int[] vertexX, final int[] vertexY,
                                   final int[] prevIndex, final int[] nextIndex,
                                   int clipMinX, int clipMinY, int clipMaxX, int clipMaxY,
                                   final int startColor, final int endColor, final int isVertical) {
                // Not final: a palette replaces these per row, and they are the colour the
                // antialias blend restores afterwards.
                int r = (startColor & 0x00ff0000) >> 16;
                int gr = (startColor & 0x0000ff00) >> 8;
                int b = startColor & 0x000000ff;

                final int er = (endColor & 0x00ff0000) >> 16;
                final int egr = (endColor & 0x0000ff00) >> 8;
                final int eb = endColor & 0x000000ff;

                g.setColor(r, gr, b);
                if (isVertical == 0) {
                        xs = vertexX;
                        ys = vertexY;
                }
                else {
                        // Swapping the clip bounds along with the coordinates keeps clipping on
                        // the same screen area once rows become columns.
                        xs = vertexY;
                        ys = vertexX;
                        final int ti = clipMinX;
                        clipMinX = clipMinY;
                        clipMinY = ti;

                        final int tj = clipMaxX;
                        clipMaxX = clipMaxY;
                        clipMaxY = tj;
                }

                int i;
                for (i = 0; i < vcount; i++) {
                        order[i] = i;
                }
                // Must run after order is reset, because the row walk consumes vertices from it
                // strictly in this top-to-bottom order.
                sortOrder(vcount);

                activeCount = 0;
                // vcount must be at least 1. Example: vertices spanning y 1000 to 2000 with a clip
                // of 0 to 5000 give rows 872, 1128, 1384 and 1640, sampled at 1000, 1256, 1512 and
                // 1768; the next sample, 2024, would lie below the polygon.
                final int firstRow = (clipMinY > (ys[order[0]] - 128) ? clipMinY : (ys[order[0]] - 128));
                final int lastRow = (clipMaxY < (ys[order[vcount - 1]] - 128) ? clipMaxY : (ys[order[vcount - 1]] - 128));

                i = 0;
                for (int y = firstRow; y <= lastRow; y += 256) {
                        // i is kept across rows, so each vertex is handled once, on the first row
                        // whose sample line reaches it; vertices above a clipped top are all
                        // handled on the first row together.
                        for (; i < vcount && ys[order[i]] <= y + 128; i++) {
                                final int id = order[i];
                                int a = prevIndex[id];
                                // Edge prevIndex[id]-id is keyed by prevIndex[id] and edge
                                // id-nextIndex[id] by id, so both ends name the same key when
                                // prevIndex and nextIndex are inverse links. A neighbour above
                                // the row ends the edge, one below starts it, one within the row
                                // adds nothing, so edges too flat to cross a row are skipped.
                                if (ys[a] <= y - 128) {
                                        // removeEdge does nothing if the key isn't active, as when
                                        // both ends of an edge are handled on the same row and it
                                        // was never added.
                                        removeEdge(a);
                                }
                                else if (ys[a] > y + 128) {
                                        addEdge(a, id, y);
                                } a = nextIndex[id];

                                if (ys[a] <= y - 128) {
                                        removeEdge(id);
                                }
                                else if (ys[a] > y + 128) {
                                        addEdge(id, a, y);
                                }
                        }

                        // Sorting by x puts the edges in left/right pairs, so spans cover the
                        // inside of the polygon by even-odd crossing.
                        sortActive();

                        if (palette != null) {
                                // One palette entry per pixel row; paletteOffset shifts which
                                // entry each row gets, wrapping past 255.
                                final int c = palette[((y >> 8) + paletteOffset) & 0xFF];
                                r = (c & 0x00ff0000) >> 16;
                                gr = (c & 0x0000ff00) >> 8;
                                b = c & 0x000000ff;
                                g.setColor(r, gr, b);
                        }

                        for (int k = 0; k < activeCount; k += 2) {
                                // Subtracting half a pixel lets >> 8 pick the column the edge
                                // falls in; the clip trims span ends, and a span wholly outside
                                // it draws nothing.
                                int ax = curX[k] - 128;
                                int bx = curX[k + 1] - 128;
                                if (ax < clipMinX) ax = clipMinX;
                                if (bx > clipMaxX) bx = clipMaxX;
                                if (isVertical == 0) {
                                        if (ax <= bx)
                                                g.fillRect(ax >> 8, y >> 8, (bx >> 8) - (ax >> 8), 1);
                                        if (antialias && ax <= bx) {
                                                // alpha is the share of startColor in the blend.
                                                // Example: ax = 872 puts the left end in column 3 at
                                                // fraction 104, giving alpha 151, about 59% start
                                                // colour; bx = 1872 puts the right end in column 7
                                                // with alpha 80, about 31%.
                                                int alpha = 255 - (ax & 255);
                                                g.setColor(((r - er) * alpha >> 8) + er,
                                                                ((gr - egr) * alpha >> 8) + egr,
                                                                ((b - eb) * alpha >> 8) + eb);
                                                g.fillRect(ax >> 8, y >> 8, 1, 1);
                                                alpha = bx & 255;
                                                g.setColor(((r - er) * alpha >> 8) + er,
                                                                ((gr - egr) * alpha >> 8) + egr,
                                                                ((b - eb) * alpha >> 8) + eb);
                                                g.fillRect(bx >> 8, y >> 8, 1, 1);
                                                g.setColor(r, gr, b);
                                        }
                                        if (drawOutline && ax <= bx) {
                                                // Black, two pixels wide at each end: columns left
                                                // of and at ax, and at and right of bx; the row
                                                // colour is restored afterwards.
                                                g.setColor(0);
                                                g.fillRect((ax >> 8) - 1, y >> 8, 2, 1);
                                                g.fillRect(bx >> 8, y >> 8, 2, 1);
                                                g.setColor(r, gr, b);
                                        }
                                }
                                else {
                                        // The same span drawn as a one-pixel-wide column at x = y
                                        // >> 8, since x and y were swapped.
                                        if (ax <= bx) g.fillRect(y >> 8, ax >> 8, 1, (bx >> 8) - (ax >> 8));
                                        if (antialias && ax <= bx) {
                                                int alpha = 255 - (ax & 255);
                                                g.setColor(((r - er) * alpha >> 8) + er,
                                                                ((gr - egr) * alpha >> 8) + egr,
                                                                ((b - eb) * alpha >> 8) + eb);
                                                g.fillRect(y >> 8, ax >> 8, 1, 1);
                                                alpha = bx & 255;
                                                g.setColor(((r - er) * alpha >> 8) + er,
                                                                ((gr - egr) * alpha >> 8) + egr,
                                                                ((b - eb) * alpha >> 8) + eb);
                                                g.fillRect(y >> 8, bx >> 8, 1, 1);
                                                g.setColor(r, gr, b);
                                        }
                                        if (drawOutline && ax <= bx) {
                                                g.setColor(0);
                                                g.fillRect(y >> 8, (ax >> 8) - 1, 1, 2);
                                                g.fillRect(y >> 8, bx >> 8, 1, 2);
                                                g.setColor(r, gr, b);
                                        }
                                }

                                // Moves both edges of the pair to the next row's sample line after
                                // drawing.
                                curX[k] += step[k];
                                curX[k + 1] += step[k + 1];
                        }
                }
        }

        /**
         * Finds the active edge keyed by id and closes the gap by shifting later entries down one,
         * which keeps the x order intact.
         */
        private void removeEdge(final int id) {
                int i;
                for (i = 0; i < activeCount; i++) {
                        if (edgeOf[i] == id) break;
                }

                if (i >= activeCount) return;
                activeCount--;
                System.arraycopy(curX, i + 1, curX, i, activeCount - i);
                System.arraycopy(step, i + 1, step, i, activeCount - i);
                System.arraycopy(edgeOf, i + 1, edgeOf, i, activeCount - i);
        }

        /**
         * Called only when one end lies at or above the current sample line and the other strictly
         * below it, so y2 - y1 is never zero.
         */
        private void addEdge(int a, int b, final int y) {
                int x1, y1, x2, y2;
                if (ys[a] < ys[b]) {
                        x1 = xs[a];
                        y1 = ys[a];
                        x2 = xs[b];
                        y2 = ys[b];
                }
                else {
                        x1 = xs[b];
                        y1 = ys[b];
                        x2 = xs[a];
                        y2 = ys[a];
                } step[activeCount] = (((x2 - x1) << 8) / (y2 - y1));
                // Starts the edge at the current sample line rather than at its top vertex, so
                // edges that begin above a clipped top enter at the right x.
                curX[activeCount] = ((step[activeCount] * (y + 128 - y1)) >> 8) + x1;
                edgeOf[activeCount] = a;
                activeCount++;
        }

        /**
         * Bubble sort, repeated until a pass makes no swap; equal y values keep their previous
         * relative order.
         */
        private void sortOrder(final int vcount) {
                int mod = 1;
                while (mod != 0) {
                        mod = 0;
                        for (int i = 0; i < vcount - 1; i++) {
                                if (ys[order[i]] > ys[order[i + 1]]) {
                                        int t = order[i + 1];
                                        order[i + 1] = order[i];
                                        order[i] = t;
                                        mod = 1;
                                }
                        }
                }
        }

        /**
         * Swaps curX, step and edgeOf together so each index still describes one edge.
         */
        private void sortActive() {
                int mod = 1, t;
                while (mod != 0) {
                        mod = 0;
                        for (int i = 0; i < activeCount - 1; i++) {
                                if (curX[i] > curX[i + 1]) {
                                        t = curX[i + 1];
                                        curX[i + 1] = curX[i];
                                        curX[i] = t;
                                        t = step[i + 1];
                                        step[i + 1] = step[i];
                                        step[i] = t;
                                        t = edgeOf[i + 1];
                                        edgeOf[i + 1] = edgeOf[i];
                                        edgeOf[i] = t;
                                        mod = 1;
                                }
                        }
                }
        }
}
