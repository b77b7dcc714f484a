package com.meltero.bearclaw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws one fourteen-segment character with lit segments in on_color and unlit ones in off_color,
 * centred on x,y in the same cell as Paint7Seg's digit.
 */
public class Paint14Seg
{
	// Segment n is letter 'a'+n:
	//	 aaaaa
	//	fi j kb
	//	f ijk b
	//	 gg hh
	//	e lmn c
	//	el m nc
	//	 ddddd
	// Shapes are in len units on the cell of Paint7Seg for len 1: 2.2 either side of x and 3.9
	// either side of y. Bars are T thick and segments G apart, as Paint7Seg's gap.
	private static final float W = 2.2f, H = 3.9f, T = 0.7f, G = 0.12f;
	// Diagonals start DX along their outer corner's horizontal edge and DY along its vertical edge.
	private static final float DX = 0.4f, DY = 0.9f;
	private static final float[][] SEG = new float[14][];

	// Lit segments of each character in CHARS; lower case is drawn as upper case and any other
	// character lights nothing.
	private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ %-+/*=_()<>'?";
	/**
	 * LIT must keep the order and length of CHARS, 50 entries each, since one index is used for
	 * both.
	 */
	private static final String[] LIT = {
		"abcdefkl", "bc", "abdegh", "abcdh", "bcfgh", "acdfgh", "acdefgh", "abc", "abcdefgh", "abcdfgh",
		"abcefgh", "abcdhjm", "adef", "abcdjm", "adefg", "aefg", "acdefh", "bcefgh", "adjm", "bcde",
		"efgkn", "def", "bcefik", "bcefin", "abcdef", "abefgh", "abcdefn", "abefghn", "acdfgh", "ajm",
		"bcdef", "efkl", "bcefln", "ikln", "ikm", "adkl",
		"", "cfghkl", "gh", "ghjm", "kl", "ghijklmn", "dgh", "d", "kn", "il", "kn", "il", "j", "abhm",
	};
	private static final int[] MASK = new int[LIT.length];

	static {
		for (int i = 0; i < LIT.length; i++) {
			// Letter c sets bit c-'a', so "bc" gives 0b110, which is 6, and bit n lights SEG[n].
			for (int k = 0; k < LIT[i].length(); k++) MASK[i] |= 1 << (LIT[i].charAt(k) - 'a');
		}
		// The outer bars' centre lines sit at x = -1.85 and 1.85 and y = -3.55 and 3.55.
		float l = -W + T / 2.0f, r = -l, t = -H + T / 2.0f, b = -t;	// 外枠の中心線
		SEG[0] = bar(l, t, r, t);			// a
		SEG[1] = bar(r, t, r, 0);			// b
		SEG[2] = bar(r, 0, r, b);			// c
		SEG[3] = bar(l, b, r, b);			// d
		SEG[4] = bar(l, 0, l, b);			// e
		SEG[5] = bar(l, t, l, 0);			// f
		SEG[6] = bar(l, 0, 0, 0);			// g
		SEG[7] = bar(0, 0, r, 0);			// h
		SEG[8] = diag(-1, -1);				// i
		SEG[9] = bar(0, -H + T, 0, 0);		// j, from the inner edge of a
		SEG[10] = diag(1, -1);				// k
		SEG[11] = diag(-1, 1);				// l
		SEG[12] = bar(0, 0, 0, H - T);		// m, to the inner edge of d
		SEG[13] = diag(1, 1);				// n
	}

	// Bar T thick along a horizontal or vertical centre line (x0,y0)-(x1,y1), pulled back G at
	// both ends, with pointed ends.
	private static float[] bar(float x0, float y0, float x1, float y1)
	{
		float h = T / 2.0f;
		// Only horizontal or vertical bars are supported: ux is 1 and uy 0 for a horizontal bar,
		// and the reverse for a vertical one.
		float ux = (x0 == x1) ? 0.0f : 1.0f, uy = 1.0f - ux;	// along the bar; the normal is (uy,ux)
		x0 += ux * G;	y0 += uy * G;
		x1 -= ux * G;	y1 -= uy * G;
		// Six corners: the two tips on the centre line and, at each end, one point h along the bar
		// and h to either side of it.
		return new float[] {
			x0, y0,		x0 + (ux + uy) * h, y0 + (uy + ux) * h,		x1 + (uy - ux) * h, y1 + (ux - uy) * h,
			x1, y1,		x1 - (ux + uy) * h, y1 - (uy + ux) * h,		x0 + (ux - uy) * h, y0 + (uy - ux) * h,
		};
	}

	// Diagonal from the outer corner of one quarter between the bars to its corner at the centre;
	// sx and sy (1 or -1) pick the quarter.
	private static float[] diag(float sx, float sy)
	{
		// For instance xo = 2.2-0.7-0.12 = 1.38, yo = 3.08 and xi = yi = 0.47; the sign flips
		// below mirror this into each quarter.
		float xo = W - T - G, yo = H - T - G, xi = T / 2.0f + G, yi = xi;
		float[] p = { xo, yo,  xo - DX, yo,  xi, yi + DY,  xi, yi,  xi + DX, yi,  xo, yo - DY };
		for (int k = 0; k < p.length; k += 2) {
			p[k] *= sx;
			p[k + 1] *= sy;
		}
		return p;
	}

	Paint paint;
	Path path = new Path();

	Paint14Seg( Paint ppp ) {
		paint = ppp;
	}

	public void SetChar(char ch, int on_color, int off_color, float x, float y, float len, Canvas canvas)
	{
		// Scale the cell as Paint7Seg does: its digit spans 2*per+gap either side of x and
		// 3.5*per+2*gap either side of y, which is W and H times len for len 1 or more.
		float gap = len / 5.0f;
		float per = (len < 1.0f) ? 1.0f : len;
		// For len 2, sx = (4+0.4)/2.2 = 2 and sy = (7+0.8)/3.9 = 2; below len 1, per stays 1 and
		// the cell shrinks only through gap.
		float sx = (per * 2.0f + gap) / W;
		float sy = (per * 3.5f + gap * 2.0f) / H;
		int i = CHARS.indexOf(Character.toUpperCase(ch));
		int lit = (i < 0) ? 0 : MASK[i];

		paint.setStyle( Paint.Style.FILL );
		// All 14 segments are drawn on every call, so unlit ones are painted over in off_color.
		for (int n = 0; n < SEG.length; n++) {
			float[] p = SEG[n];
			// The one Path is rewound and reused for each segment.
			path.rewind();
			path.moveTo( x + p[0] * sx, y + p[1] * sy );
			for (int k = 2; k < p.length; k += 2) path.lineTo( x + p[k] * sx, y + p[k + 1] * sy );
			path.close();
			paint.setColor( ((lit >> n) & 1) != 0 ? on_color : off_color );
			canvas.drawPath(path, paint);
		}
	}
}
