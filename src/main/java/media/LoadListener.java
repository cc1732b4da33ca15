package media;

/**
 * Told when a thumbnail slot has finished loading its picture.
 */
public interface LoadListener
{
	void onLoadFinished();
}
