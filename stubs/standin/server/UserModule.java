// Part of the server stand-in (see PayServer): the base of the main server's modules that serve registered
// users only (PaymentModule, BillModule, TransferModule): a name the module does not serve is passed on
// (null), a phone with no account is answered NOT_REGISTERED, and the user's requests are answered one at
// a time over the store.
package standin.server;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

abstract class UserModule implements MainApi.Module {

	protected final Store store;
	private final Set<String> names;

	UserModule(Store store, String... names) {
		this.store = store;
		this.names = new HashSet<String>(Arrays.asList(names));
	}

	@Override
	public final String answer(String name, JsonObject body, Store.Account account, JsonObject rep) {
		if (!names.contains(name)) {
			return null;
		}
		if (account == null) {
			return MainApi.code(rep, MainApi.NOT_REGISTERED, "该手机号未注册");
		}
		synchronized (store) {
			return answerUser(name, body, account, rep);
		}
	}

	/** the answer to one of the module's names for a registered user, the store held */
	abstract String answerUser(String name, JsonObject body, Store.Account account, JsonObject rep);
}
