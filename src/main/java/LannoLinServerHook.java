/*
 * Entry point that hands the command-line arguments to a new ReviewHook and runs it.
 */
import lannolin.ReviewHook;

public class LannoLinServerHook {
	public static void main(String[] args) {
		new ReviewHook().run(args);
	}
}
