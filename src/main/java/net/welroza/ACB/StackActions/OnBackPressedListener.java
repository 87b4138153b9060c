package net.welroza.ACB.StackActions;

/**
 * StackObjects calls doBack when it drops a listener from its map.
 */
public interface OnBackPressedListener {

	/**
	 * Обработчик нажатия кнопки назад
	 */

	void doBack();
}
