/*
 * Records a drawing as an ordered list of shared PatternCell objects plus a 3x3 drawn table that
 * must always agree with it, since hit uses the table to refuse repeats and onDraw colours the
 * dots from it. Touch events feed hit, which maps a point to a dot, fills in any dot jumped over,
 * and adds the new one. The inProgress flag marks whether a drawing has started, so only real
 * drawings reach the listener. The view measures itself square, and its dots and mode survive a
 * restart through SavedPatternState.
 */
package com.huawei.ahdp.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid the user draws an unlock pattern on. The listener hears onPatternStart when a
 * drawing starts on a dot, onPatternDetected with the dots when the finger is lifted, and
 * onPatternReset when a drawing is cancelled. Dots are grey, drawn dots blue, or red in the
 * Wrong mode.
 */
public class LockPatternView extends View {
	
	private final List<PatternCell> pattern = new ArrayList<PatternCell>();
	/**
	 * Indexed [row][column], and true exactly for the cells in pattern.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private PatternListener listener;
	private boolean tactileFeedbackEnabled;
	/**
	 * True from the first dot of a drawing until UP or CANCEL.
	 */
	private boolean inProgress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}
	
	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedbackEnabled = enabled;
	}
	
	public DisplayMode getDisplayMode() {
		return displayMode;
	}
	
	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}
	
	public List<PatternCell> getPattern() {
		// A copy, so a listener that keeps it is not changed when the next ACTION_DOWN clears the
		// view.
		return new ArrayList<PatternCell>(pattern);
	}
	
	public void setPattern(DisplayMode mode, List<PatternCell> cells) {
		// clearPattern also resets the mode to Correct, which is why the mode is set only after
		// the cells.
		clearPattern();
		for (PatternCell cell : cells) {
			// Cells are added as given: no skipped dots are filled in and no repeats are refused.
			addCell(cell);
		}
		setDisplayMode(mode);
	}
	
	/** Removes the dots without telling the listener. */
	public void clearPattern() {
		pattern.clear();
		// Fresh rows clear every drawn flag at once.
		drawn[0] = new boolean[3];
		drawn[1] = new boolean[3];
		drawn[2] = new boolean[3];
		displayMode = DisplayMode.Correct;
		invalidate();
	}
	
	private void addCell(PatternCell cell) {
		drawn[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
	}
	
	/** The dot under (x, y), or null; a dot takes the inner two thirds of its cell. */
	private PatternCell cellAt(float x, float y) {
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		// On a 300 by 300 view the cells are 100 wide, and x 150 gives column 1.
		int column = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		// The negative checks are needed because a cast truncates toward zero, so x -50 would give
		// column 0; column or row above 2 catches points past the right or bottom edge.
		if (x < 0 || y < 0 || column > 2 || row > 2) {
			return null;
		}
		float dx = Math.abs(x - (column + 0.5f) * cellWidth);
		float dy = Math.abs(y - (row + 0.5f) * cellHeight);
		// At x 110 in column 1, dx is 40, over 33.3, so there is no dot; at x 170, dx is 20, a
		// hit.
		if (dx > cellWidth / 3 || dy > cellHeight / 3) {
			return null;
		}
		return PatternCell.of(row, column);
	}
	
	/** Adds the dot under the finger, and first a dot skipped over in a straight line. */
	private boolean hit(float x, float y) {
		PatternCell cell = cellAt(x, y);
		// Returning false for a drawn dot keeps each dot in the pattern once.
		if (cell == null || drawn[cell.getRow()][cell.getColumn()]) {
			return false;
		}
		if (!pattern.isEmpty()) {
			PatternCell last = pattern.get(pattern.size() - 1);
			int rowSum = last.getRow() + cell.getRow();
			int columnSum = last.getColumn() + cell.getColumn();
			// Both sums even means the dots sit two apart in a line or diagonal: (0,0) to (2,2)
			// sums to (2,2) and adds (1,1) first, while (0,0) to (0,1) has an odd column sum of 1,
			// so nothing is added.
			if (rowSum % 2 == 0 && columnSum % 2 == 0 && !drawn[rowSum / 2][columnSum / 2]) {
				addCell(PatternCell.of(rowSum / 2, columnSum / 2));
			}
		}
		addCell(cell);
		if (tactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		// Redraws so the new dot and line appear while the finger moves.
		invalidate();
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every new touch starts from an empty grid, even one that misses all dots.
				clearPattern();
				if (hit(event.getX(), event.getY())) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStart();
					}
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// A drawing that began between dots starts at the first dot reached; later dots do
				// not call onPatternStart again.
				if (hit(event.getX(), event.getY()) && !inProgress) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStart();
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				// A touch that never reached a dot ends without a callback, and any dots stay on
				// screen after UP until something clears them.
				if (inProgress) {
					inProgress = false;
					if (listener != null) {
						listener.onPatternDetected(getPattern());
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (inProgress) {
					inProgress = false;
					clearPattern();
					if (listener != null) {
						listener.onPatternReset();
					}
				}
				return true;
			default:
				// Any other action value is left unhandled.
				return false;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The square takes the smaller side when both are bounded; when one is UNSPECIFIED the
		// other side's size is used, so a width of 400 with unbounded height gives 400 by 400.
		int side = Math.min(width, height);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			side = height;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			side = width;
		}
		setMeasuredDimension(side, side);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		// One colour for lines and drawn dots, red while the mode is Wrong.
		int drawnColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.parseColor("#2095f5");
		// For 100-pixel cells the line is about 8.3 wide, and each dot's radius below is about
		// 16.7.
		paint.setStrokeWidth(Math.min(cellWidth, cellHeight) / 12);
		paint.setColor(drawnColor);
		// Lines go first so the circles are painted over their ends.
		for (int i = 1; i < pattern.size(); i++) {
			PatternCell from = pattern.get(i - 1);
			PatternCell to = pattern.get(i);
			canvas.drawLine((from.getColumn() + 0.5f) * cellWidth, (from.getRow() + 0.5f) * cellHeight,
					(to.getColumn() + 0.5f) * cellWidth, (to.getRow() + 0.5f) * cellHeight, paint);
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				paint.setColor(drawn[row][column] ? drawnColor : Color.GRAY);
				canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight,
						Math.min(cellWidth, cellHeight) / 6, paint);
			}
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		int[] cells = new int[pattern.size()];
		for (int i = 0; i < cells.length; i++) {
			// Cell (2,1) is stored as 7, and the restore below turns 7 back into row 7 / 3 = 2 and
			// column 7 % 3 = 1.
			cells[i] = pattern.get(i).getRow() * 3 + pattern.get(i).getColumn();
		}
		return new SavedPatternState(super.onSaveInstanceState(), cells, displayMode.ordinal());
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedPatternState saved = (SavedPatternState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		List<PatternCell> cells = new ArrayList<PatternCell>();
		for (int cell : saved.cells) {
			cells.add(PatternCell.of(cell / 3, cell % 3));
		}
		// Restores by ordinal, so reordering the DisplayMode values would change what a saved
		// state comes back as.
		setPattern(DisplayMode.values()[saved.displayMode], cells);
	}
	
}
