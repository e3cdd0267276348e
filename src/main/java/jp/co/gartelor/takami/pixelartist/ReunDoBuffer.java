package jp.co.gartelor.takami.pixelartist;

import java.util.ArrayList;
import java.util.List;

/**
 * undoRedoスタックを司る.
 * 
 * @param <T>
 */
public class ReunDoBuffer<T> {

	/**
	 * スタックの最大サイズ.
	 * 
	 * 先頭の初期化データを保有する.
	 */
	public final static int MAX_BUFFER_SIZE = 51;

	/**
	 * The last element is the current state, and index 0 is the oldest kept state. redoBuffer
	 * index 0 is the most recently undone state.
	 */
	private List<T> undoBuffer = new ArrayList<T>();
	private List<T> redoBuffer = new ArrayList<T>();

	/**
	 * 付け加え、
	 * 
	 * redoバッファを消去して、
	 * 
	 * undoバッファを整理する。
	 */
	public void push(T state) {
		undoBuffer.add(state);
		// A new edit starts a new branch, so undone states can no longer be redone.
		redoBuffer.clear();
		// At 52 entries the oldest is dropped, bringing the size back to 51. That is 50 undo steps
		// above the oldest state.
		if (undoBuffer.size() > MAX_BUFFER_SIZE) {
			arrangement();
		}
	}

	/**
	 * undoBufferのサイズを返す.
	 * 
	 * @return
	 */
	public int getBufferSize() {
		return undoBuffer.size();
	}

	public void release() {
		undoBuffer.clear();
		redoBuffer.clear();
	}

	/**
	 * redo処理
	 * 
	 * @return
	 */
	public T redo() {
		T state = null;
		if (redoBuffer.size() == 0) {
			state = null;
		} else {
			// Moves the head of redoBuffer back onto undoBuffer and returns it as the new current
			// state.
			undoBuffer.add(redoBuffer.get(0));
			state = redoBuffer.get(0);
			redoBuffer.remove(0);
		}
		return state;
	}

	/**
	 * undo処理
	 * 
	 * @return
	 */
	public T undo() {
		int index = undoBuffer.size() - 1;
		T state = null;
		// Size 1 means only the oldest state remains: nothing to undo, so null is returned.
		if (index == 0) {
			state = null;
		} else {
			// Example: undo [A,B,C] moves C to the front of redoBuffer and returns B, the state to
			// restore.
			redoBuffer.add(0, undoBuffer.get(index));
			undoBuffer.remove(index);
			state = undoBuffer.get(index - 1);
		}
		return state;
	}

	public T copy() {
		T state = null;
		if (!undoBuffer.isEmpty()) {
			// Returns the current state without removing it, or null when empty.
			state = undoBuffer.get(undoBuffer.size() - 1);
		}
		return state;
	}

	/**
	 * 読み込みモード時、redo処理をしない.
	 * 
	 * @return
	 */
	public T noStackUndo() {
		T state = undo();
		// Drops the entry undo() just put at the head of redoBuffer, so this step cannot be
		// redone. At the oldest state undo() put nothing there.
		if (state != null) {
			redoBuffer.remove(0);
		}
		return state;
	}

	/**
	 * undoBufferが初期データのみか判定
	 * 
	 * @return
	 */
	public boolean isBufferTop() {
		return undoBuffer.size() == 1;
	}

	/**
	 * redoBufferが空か判定
	 * 
	 */
	public boolean isBufferEnd() {
		return redoBuffer.size() == 0;
	}

	/**
	 * undoBufferの古い要素を捨てる
	 */
	private void arrangement() {
		undoBuffer.remove(0);
	}

}
