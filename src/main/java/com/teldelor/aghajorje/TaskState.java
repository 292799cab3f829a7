/*
 * Once a state is CANCELLED, PlaylistTask.advance no longer changes it.
 */
package com.teldelor.aghajorje;

/** The state of a playlist file task or expansion. */
enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
