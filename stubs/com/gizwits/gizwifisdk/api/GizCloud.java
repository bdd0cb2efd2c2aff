/*
 * Stand-in for the cloud that the Wi-Fi SDK talks to: accounts, SMS codes, device bindings, push
 * channels and feedback, kept in memory. The real cloud is the maker's service and can't be had.
 */
package com.gizwits.gizwifisdk.api;

import android.text.TextUtils;

import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class GizCloud {

    static class Account {
        final GizUserInfo info = new GizUserInfo();
        String password;
        final Map<String, String> channels = new HashMap<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> dids = new HashMap<>();
    private final Map<String, String[]> devices = new HashMap<>();
    private final Map<String, Set<String>> bindings = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    String lastSmsCode;

    /** The account whose user name, phone or email is this; none for an empty one. */
    Account find(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (account.equals(a.info.username) || account.equals(a.info.phone) || account.equals(a.info.email)) {
                return a;
            }
        }
        return null;
    }

    Account add(String account, String password, GizUserAccountType type) {
        Account a = new Account();
        a.info.uid = UUID.randomUUID().toString().replace("-", "");
        a.password = password;
        setAccount(a, account, type);
        accounts.put(a.info.uid, a);
        return a;
    }

    void setAccount(Account a, String account, GizUserAccountType type) {
        if (type == GizUserAccountType.GizUserPhone) {
            a.info.phone = account;
        } else if (type == GizUserAccountType.GizUserEmail) {
            a.info.email = account;
        } else {
            a.info.username = account;
        }
    }

    String newToken(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        if (uid != null) {
            tokens.put(token, uid);
        }
        return token;
    }

    Account byToken(String token) {
        String uid = tokens.get(token);
        return uid == null ? null : accounts.get(uid);
    }

    boolean isTokenOf(String uid, String token) {
        return uid != null && uid.equals(tokens.get(token));
    }

    String sendCode(String phone) {
        lastSmsCode = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, lastSmsCode);
        SDKLog.d("SMS code " + lastSmsCode + " sent to " + phone);
        return lastSmsCode;
    }

    boolean codeMatches(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    /** The device's did, made up the first time the cloud hears of it. */
    String didFor(String mac, String productKey) {
        String key = mac + "/" + productKey;
        String did = dids.get(key);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            dids.put(key, did);
            devices.put(did, new String[]{mac, productKey});
        }
        return did;
    }

    String didOf(String mac, String productKey) {
        return dids.get(mac + "/" + productKey);
    }

    /** The mac and productKey of a did. */
    String[] deviceOf(String did) {
        return devices.get(did);
    }

    void bind(String uid, String did) {
        bindings.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(did);
    }

    boolean unbind(String uid, String did) {
        Set<String> bound = bindings.get(uid);
        return bound != null && bound.remove(did);
    }

    boolean isBound(String uid, String did) {
        Set<String> bound = bindings.get(uid);
        return bound != null && bound.contains(did);
    }

    Set<String> boundTo(String uid) {
        Set<String> bound = bindings.get(uid);
        return bound == null ? new HashSet<String>() : bound;
    }

    void keepFeedback(String contact, String message, boolean sendLog) {
        feedback.add(contact + ": " + message);
        SDKLog.d("feedback from " + contact + ": " + message + (sendLog ? " (log attached)" : ""));
    }
}
