package app.ui;

import app.keyboard.KeyboardKey;

/**
 * Wraps ControlRowView.bindRow so a row can be bound later on the UI thread.
 */
public final class ControlRowBindTask implements Runnable {
	public final ControlRowView row;
	public final int code;
	public final KeyboardKey key;
	public final int position;

	public ControlRowBindTask(ControlRowView row, int code, KeyboardKey key, int position) {
		this.row = row;
		this.code = code;
		this.key = key;
		this.position = position;
	}

	@Override
	public final void run() {
		ControlRowView.bindRow(row, code, key, position);
	}
}
