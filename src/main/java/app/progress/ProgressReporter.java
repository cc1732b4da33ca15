package app.progress;

/**
 * Position of a replayed video in steps of 200 ms (one track sample): the player reports it while
 * playing and reads it back before it starts.
 */
public interface ProgressReporter
{
	void report(int progress);

	int getProgress();
}
