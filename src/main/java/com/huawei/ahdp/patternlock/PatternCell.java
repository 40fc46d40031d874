/*
 * Creates all nine cells once, in the static block, before any call to of can run; of only looks
 * them up. Cells can therefore be compared with == and used as keys without an equals method.
 */
package com.huawei.ahdp.patternlock;

/**
 * One dot of the 3x3 pattern grid, at a row and a column from 0 to 2. The nine cells are shared
 * instances, so of() returns the same object for the same dot.
 */
public final class PatternCell {
	
	private static final PatternCell[][] CELLS = new PatternCell[3][3];
	
	static {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				CELLS[row][column] = new PatternCell(row, column);
			}
		}
	}
	
	private final int row;
	private final int column;
	
	private PatternCell(int row, int column) {
		this.row = row;
		this.column = column;
	}
	
	public int getRow() {
		return row;
	}
	
	public int getColumn() {
		return column;
	}
	
	public static PatternCell of(int row, int column) {
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			// Out-of-range values fail here instead of indexing past CELLS.
			throw new IllegalArgumentException("row and column must be in 0..2");
		}
		return CELLS[row][column];
	}
	
}
