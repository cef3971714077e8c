// Stand-in for the Alipay and recharge-card payment services (there is no billing service here), not the real service.
package stubs.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes a payment and answers unpaid; it never pays or credits anything itself. Only a test's
 * call to markPaid pays a user's open payment (the test also credits the backend, as the billing
 * service would); the screen that placed it then hears paid.
 */
public final class PayService {

	public interface Answer {
		void onAnswer(boolean paid);
	}

	private static final Map<Integer, Answer> open = new HashMap<Integer, Answer>();

	/** method: "alipay" or "card" + the card kind; the card number and password for cards. */
	public static void pay(String method, int userId, String amount, String cardNo, String cardPass, Answer answer) {
		synchronized (open) {
			open.put(userId, answer);
		}
		answer.onAnswer(false);
	}

	/** Tests only: the user's last payment is paid. */
	public static boolean markPaid(int userId) {
		Answer answer;
		synchronized (open) {
			answer = open.remove(userId);
		}
		if (answer == null) {
			return false;
		}
		answer.onAnswer(true);
		return true;
	}
}
