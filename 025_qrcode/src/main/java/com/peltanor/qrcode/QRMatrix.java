package com.peltanor.qrcode;

/**
 * The module matrix of a QR code symbol (ISO 18004): function patterns, data and error
 * correction codewords under the best of the eight masks, format and version information.
 *
 * get(x, y) takes the horizontal position first and the vertical position second.
 */
class QRMatrix {

	// bit 0 of a module: dark; bit 1: the module belongs to a function pattern or the format area
	private static final int DARK = 1;
	private static final int FUNCTION = 2;

	// penalty weights of the four mask evaluation rules
	private static final int N1 = 3;
	private static final int N2 = 3;
	private static final int N3 = 40;
	private static final int N4 = 10;

	// format bits of QRCode's correction levels L, M, Q, H
	private static final int[] formatLevelBits = {1, 0, 3, 2};

	// center positions of the alignment patterns for each version
	private static final int[][] alignmentTable = {
		{}, {6, 18}, {6, 22}, {6, 26}, {6, 30}, {6, 34},
		{6, 22, 38}, {6, 24, 42}, {6, 26, 46}, {6, 28, 50}, {6, 30, 54}, {6, 32, 58}, {6, 34, 62},
		{6, 26, 46, 66}, {6, 26, 48, 70}, {6, 26, 50, 74}, {6, 30, 54, 78}, {6, 30, 56, 82}, {6, 30, 58, 86}, {6, 34, 62, 90},
		{6, 28, 50, 72, 94}, {6, 26, 50, 74, 98}, {6, 30, 54, 78, 102}, {6, 28, 54, 80, 106}, {6, 32, 58, 84, 110},
		{6, 30, 58, 86, 114}, {6, 34, 62, 90, 118},
		{6, 26, 50, 74, 98, 122}, {6, 30, 54, 78, 102, 126}, {6, 26, 52, 78, 104, 130}, {6, 30, 56, 82, 108, 134},
		{6, 34, 60, 86, 112, 138}, {6, 30, 58, 86, 114, 142}, {6, 34, 62, 90, 118, 146},
		{6, 30, 54, 78, 102, 126, 150}, {6, 24, 50, 76, 102, 128, 154}, {6, 28, 54, 80, 106, 132, 158},
		{6, 32, 58, 84, 110, 136, 162}, {6, 26, 54, 82, 110, 138, 166}, {6, 30, 58, 86, 114, 142, 170}};

	// modules[x][y]
	private int[][] modules;
	private int rows;
	private int columns;

	// the mask chosen by setCodewords
	private int mask = 0;

	public QRMatrix(int rows, int columns, int version) {
		this.rows = rows;
		this.columns = columns;
		modules = new int[rows][columns];

		// timing patterns (the finders drawn next cover their ends)
		for (int i = 0; i < rows; i++)
			setFunction(i, 6, i % 2 == 0);
		for (int i = 0; i < columns; i++)
			setFunction(6, i, i % 2 == 0);

		// finder patterns with their separators
		addFinder(3, 3);
		addFinder(rows - 4, 3);
		addFinder(3, columns - 4);

		// alignment patterns, except where they would overlap the finders
		int[] centers = alignmentTable[version - 1];
		for (int i = 0; i < centers.length; i++) {
			for (int j = 0; j < centers.length; j++) {
				if ((i == 0 && j == 0) || (i == 0 && j == centers.length - 1) || (i == centers.length - 1 && j == 0))
					continue;
				for (int dx = -2; dx <= 2; dx++)
					for (int dy = -2; dy <= 2; dy++)
						setFunction(centers[i] + dx, centers[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
			}
		}

		// reserved format area (written by placeFormatInfo) and the dark module
		placeFormatBits(0);
		setFunction(8, columns - 8, true);

		// version information, BCH(18,6)
		if (version >= 7) {
			int bits = version << 12 | bchRemainder(version, 0x1F25, 12);
			for (int i = 0; i < 18; i++) {
				boolean dark = ((bits >> i) & 1) == 1;
				setFunction(i / 3, columns - 11 + i % 3, dark);
				setFunction(rows - 11 + i % 3, i / 3, dark);
			}
		}
	}

	private void setFunction(int x, int y, boolean dark) {
		if (x >= 0 && x < rows && y >= 0 && y < columns)
			modules[x][y] = FUNCTION | (dark ? DARK : 0);
	}

	// draws a finder pattern around (cx, cy), its separator included
	private void addFinder(int cx, int cy) {
		for (int dx = -4; dx <= 4; dx++) {
			for (int dy = -4; dy <= 4; dy++) {
				int distance = Math.max(Math.abs(dx), Math.abs(dy));
				setFunction(cx + dx, cy + dy, distance != 2 && distance != 4);
			}
		}
	}

	// remainder of value * x^degree divided by the generator polynomial
	private static int bchRemainder(int value, int generator, int degree) {
		int remainder = value << degree;
		for (int i = 31; i >= degree; i--)
			if (((remainder >> i) & 1) == 1)
				remainder ^= generator << (i - degree);
		return remainder;
	}

	// writes both copies of the 15 format bits
	private void placeFormatBits(int bits) {
		for (int i = 0; i < 15; i++) {
			boolean dark = ((bits >> i) & 1) == 1;
			// around the top left finder
			if (i < 6)
				setFunction(8, i, dark);
			else if (i < 8)
				setFunction(8, i + 1, dark);
			else if (i == 8)
				setFunction(7, 8, dark);
			else
				setFunction(14 - i, 8, dark);
			// below the top right finder and right of the bottom left finder
			if (i < 8)
				setFunction(rows - 1 - i, 8, dark);
			else
				setFunction(8, columns - 15 + i, dark);
		}
	}

	/**
	 * Places the codewords in the standard zigzag, two columns at a time from the bottom right corner,
	 * and applies the mask with the lowest penalty.
	 */
	public void setCodewords(int[] codewords) {
		int bit = 0;
		boolean upward = true;
		for (int right = rows - 1; right >= 1; right -= 2) {
			if (right == 6)
				right = 5; // skip the vertical timing pattern
			for (int step = 0; step < columns; step++) {
				int y = upward ? columns - 1 - step : step;
				for (int x = right; x >= right - 1; x--) {
					if ((modules[x][y] & FUNCTION) != 0)
						continue;
					boolean dark = false;
					if (bit < codewords.length * 8)
						dark = ((codewords[bit / 8] >> (7 - bit % 8)) & 1) == 1;
					modules[x][y] = dark ? DARK : 0;
					bit++;
				}
			}
			upward = !upward;
		}

		int best = -1;
		for (int m = 0; m < 8; m++) {
			applyMask(m);
			int score = penalty();
			applyMask(m); // masking twice undoes it
			if (best < 0 || score < best) {
				best = score;
				mask = m;
			}
		}
		applyMask(mask);
	}

	private void applyMask(int m) {
		for (int x = 0; x < rows; x++) {
			for (int y = 0; y < columns; y++) {
				if ((modules[x][y] & FUNCTION) != 0)
					continue;
				boolean invert;
				// i is the row (vertical), j the column (horizontal) position
				int i = y;
				int j = x;
				switch (m) {
				case 0: invert = (i + j) % 2 == 0; break;
				case 1: invert = i % 2 == 0; break;
				case 2: invert = j % 3 == 0; break;
				case 3: invert = (i + j) % 3 == 0; break;
				case 4: invert = (i / 2 + j / 3) % 2 == 0; break;
				case 5: invert = (i * j) % 2 + (i * j) % 3 == 0; break;
				case 6: invert = ((i * j) % 2 + (i * j) % 3) % 2 == 0; break;
				default: invert = ((i + j) % 2 + (i * j) % 3) % 2 == 0; break;
				}
				if (invert)
					modules[x][y] ^= DARK;
			}
		}
	}

	private boolean dark(int x, int y, boolean horizontal) {
		return horizontal ? isDark(modules[x][y]) : isDark(modules[y][x]);
	}

	// light when outside the symbol
	private boolean lightAt(int along, int across, boolean horizontal) {
		if (along < 0 || along >= (horizontal ? rows : columns))
			return true;
		return !dark(along, across, horizontal);
	}

	// the four penalty rules of the mask evaluation
	private int penalty() {
		int score = 0;
		// rules 1 and 3, along each row (horizontal) and each column
		for (int pass = 0; pass < 2; pass++) {
			boolean horizontal = pass == 0;
			int length = horizontal ? rows : columns;
			int lines = horizontal ? columns : rows;
			for (int line = 0; line < lines; line++) {
				int run = 1;
				for (int p = 1; p <= length; p++) {
					if (p < length && dark(p, line, horizontal) == dark(p - 1, line, horizontal)) {
						run++;
						continue;
					}
					if (run >= 5)
						score += N1 + run - 5;
					run = 1;
				}
				// 1:1:3:1:1 finder-like pattern with four light modules on one side
				for (int p = 0; p + 7 <= length; p++) {
					if (dark(p, line, horizontal) && !dark(p + 1, line, horizontal) && dark(p + 2, line, horizontal)
							&& dark(p + 3, line, horizontal) && dark(p + 4, line, horizontal)
							&& !dark(p + 5, line, horizontal) && dark(p + 6, line, horizontal)) {
						boolean before = true;
						boolean after = true;
						for (int k = 1; k <= 4; k++) {
							before &= lightAt(p - k, line, horizontal);
							after &= lightAt(p + 6 + k, line, horizontal);
						}
						if (before || after)
							score += N3;
					}
				}
			}
		}
		// rule 2: 2x2 blocks of one colour
		int darkCount = 0;
		for (int x = 0; x < rows; x++) {
			for (int y = 0; y < columns; y++) {
				boolean d = isDark(modules[x][y]);
				if (d)
					darkCount++;
				if (x + 1 < rows && y + 1 < columns && d == isDark(modules[x + 1][y])
						&& d == isDark(modules[x][y + 1]) && d == isDark(modules[x + 1][y + 1]))
					score += N2;
			}
		}
		// rule 4: proportion of dark modules, per 5% away from 50%
		int total = rows * columns;
		score += Math.abs(darkCount * 2 - total) * 10 / total * N4;
		return score;
	}

	/**
	 * Writes the format information (correction level and the chosen mask), BCH(15,5) masked with 0x5412.
	 */
	public void placeFormatInfo(int level) {
		int data = formatLevelBits[level] << 3 | mask;
		placeFormatBits((data << 10 | bchRemainder(data, 0x537, 10)) ^ 0x5412);
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public int get(int x, int y) {
		return modules[x][y];
	}

	public static boolean isDark(int module) {
		return (module & DARK) != 0;
	}
}
