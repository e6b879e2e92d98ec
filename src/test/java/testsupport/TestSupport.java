package testsupport;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: waiting for work that finishes on the main looper (network answers,
 * delayed runnables), and reading what the stand-ins print.
 */
public class TestSupport
{
	/** Runs the main looper until condition holds, for at most timeoutMs of real time. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Copies everything printed to System.out, the native stand-in's calls among it. */
	public static class Output implements AutoCloseable
	{
		private final PrintStream original = System.out;
		private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

		public Output()
		{
			System.setOut(new PrintStream(new TeeStream(original, copy), true));
		}

		public String text()
		{
			return copy.toString();
		}

		@Override
		public void close()
		{
			System.setOut(original);
		}
	}

	private static class TeeStream extends java.io.OutputStream
	{
		private final java.io.OutputStream a;
		private final java.io.OutputStream b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b)
		{
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int value) throws java.io.IOException
		{
			a.write(value);
			b.write(value);
		}
	}
}
