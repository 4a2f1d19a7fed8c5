// Not an SDK type: the sign-in stand-in's accounts file (signin/accounts.properties), verify picture
// and state kept across runs (SharedPreferences "signin"), for util.h, util.a.a_2 and base.a.e.
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.qphone.base.remote.SimpleAccount;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public final class Accounts {
	private static final Properties FILE = new Properties();

	static final byte[] PICTURE;

	private static SharedPreferences state;

	static {
		try (InputStream in = Accounts.class.getResourceAsStream("accounts.properties");
				InputStream picture = Accounts.class.getResourceAsStream("verify.png")) {
			FILE.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			PICTURE = picture.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void init(Context context) {
		state = context.getSharedPreferences("signin", Context.MODE_PRIVATE);
	}

	/** A value of the accounts file, e.g. get("10001", "md5"); null when it has none. */
	public static String get(String uin, String key) {
		return FILE.getProperty(uin + "." + key);
	}

	public static byte[] picture() {
		return PICTURE.clone();
	}

	public static SimpleAccount account(String uin, boolean signedIn) {
		String nick = get(uin, "nick");
		return new SimpleAccount(uin, nick == null ? uin : nick, signedIn);
	}

	/** Marks the account signed in (first in the remembered list) or signed out. */
	public static void setSignedIn(String uin, boolean signedIn) {
		ArrayList<String> uins = uins();
		if (signedIn) {
			uins.remove(uin);
			uins.add(0, uin);
		}
		state.edit().putString("uins", TextUtils.join(",", uins)).putBoolean(uin, signedIn).commit();
	}

	/** The remembered accounts, most recent sign-in first. */
	public static ArrayList<SimpleAccount> list() {
		ArrayList<SimpleAccount> list = new ArrayList<>();
		for (String uin : uins()) {
			list.add(account(uin, state.getBoolean(uin, false)));
		}
		return list;
	}

	private static ArrayList<String> uins() {
		String uins = state.getString("uins", "");
		return uins.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(uins.split(",")));
	}
}
