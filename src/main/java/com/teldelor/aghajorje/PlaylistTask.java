/*
 * A job's state lives in a volatile field. Workers move it forward with advance, while another
 * thread may set CANCELLED directly. advance never overwrites CANCELLED, so a cancel sticks.
 */
package com.teldelor.aghajorje;

/** A playlist job that the managers can watch and cancel through its state. */
abstract class PlaylistTask {

	/** Set to CANCELLED from another thread to stop the job. */
	public volatile TaskState state = TaskState.PENDING;

	boolean isPending()
	{
		return state == TaskState.PENDING;
	}

	boolean isRunning()
	{
		return state == TaskState.RUNNING;
	}

	boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	boolean hasFailed()
	{
		return state == TaskState.FAILED;
	}

	/** Moves on to a new state unless the job was cancelled meanwhile. */
	final synchronized void advance(TaskState next)
	{
		if (state != TaskState.CANCELLED)
			state = next;
	}
}
