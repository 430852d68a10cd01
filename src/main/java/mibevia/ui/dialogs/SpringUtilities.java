package mibevia.ui.dialogs;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid helper for panels that use a SpringLayout.
 */
public class SpringUtilities {

	/**
	 * Lays out the first rows x cols children of parent row by row as a grid. Every cell of a
	 * column takes the width of the column's widest child and every cell of a row the height of
	 * the row's tallest child. The first cell sits at (initialX, initialY), xPad and yPad separate
	 * the cells, and the parent is sized to end one pad past the last cell.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols,
			int initialX, int initialY, int xPad, int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring left = Spring.constant(initialX);
		for (int col = 0; col < cols; col++) {
			Spring widest = Spring.constant(0);
			for (int row = 0; row < rows; row++) {
				widest = Spring.max(widest, cell(layout, parent, row, col, cols).getWidth());
			}
			for (int row = 0; row < rows; row++) {
				SpringLayout.Constraints cell = cell(layout, parent, row, col, cols);
				cell.setX(left);
				cell.setWidth(widest);
			}
			left = Spring.sum(left, Spring.sum(widest, Spring.constant(xPad)));
		}

		Spring top = Spring.constant(initialY);
		for (int row = 0; row < rows; row++) {
			Spring tallest = Spring.constant(0);
			for (int col = 0; col < cols; col++) {
				tallest = Spring.max(tallest, cell(layout, parent, row, col, cols).getHeight());
			}
			for (int col = 0; col < cols; col++) {
				SpringLayout.Constraints cell = cell(layout, parent, row, col, cols);
				cell.setY(top);
				cell.setHeight(tallest);
			}
			top = Spring.sum(top, Spring.sum(tallest, Spring.constant(yPad)));
		}

		SpringLayout.Constraints bounds = layout.getConstraints(parent);
		bounds.setConstraint(SpringLayout.EAST, left);
		bounds.setConstraint(SpringLayout.SOUTH, top);
	}

	private static SpringLayout.Constraints cell(SpringLayout layout, Container parent,
			int row, int col, int cols) {
		Component child = parent.getComponent(row * cols + col);
		return layout.getConstraints(child);
	}
}
