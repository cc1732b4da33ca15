/*
 * Keeps a running mean of the last window values in a circular buffer.
 */
package app.stats;

public class MovingAverage
{
    final int window;

    private float sum         = 0f;
    private int   head        = 0;
    private int   tail        = 0;
    private int   count       = 0;
    private float[] buffer;

    public MovingAverage(int window)
    {
        this.window = window;
        reset();
    }

    public void add(float value)
    {
        // A window of one keeps only the latest value, without a buffer
        if (window == 1)
        {
            sum = value;
            return;
        }

        // The slot being overwritten is zero until the buffer fills: with window 3, adding 2, 4, 6
        // averages 4, then 8 drops the 2 and averages 6.
        sum -= buffer[head];
        buffer[head] = value;
        sum += value;

        if (++head >= buffer.length) head = 0;
        if (head == tail && ++tail >= buffer.length) tail = 0;

        if (count < window) count++;
    }

    public float average()
    {
        // Without any samples there is no mean.
        if (count == 0) return Float.NaN;

        return sum / count;
    }

    public void reset()
    {
        sum = 0f;
        head = 0;
        tail = window - 1;

        // With window 1, average returns 0 before the first add.
        if (window == 1) { count = 1; }
        else
        {
            buffer = new float[window];
            count   = 0;
        }
    }
}
