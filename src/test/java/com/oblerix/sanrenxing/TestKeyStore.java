/*
 * Registers a JCA provider named AndroidKeyStore that offers a key store and an AES key generator,
 * both backed by one static map from alias to key. Generator takes the alias from the
 * KeyGenParameterSpec given at init, makes a 256-bit AES key through the JDK's SunJCE provider,
 * and stores it under that alias. Store reads, lists and deletes entries from the same map, so a
 * key made through any Generator can be read through any Store instance. Every map access locks on
 * KEYS. A key can only enter the map by initialising the generator with a spec and then
 * generating.
 */
package com.oblerix.sanrenxing;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The host's part: the device's Android Keystore, which Robolectric lacks. AES keys are made by
 * the JDK and kept by alias for the life of the process, as the device keeps them for the app.
 */
public class TestKeyStore extends Provider {

	/**
	 * Static so that keys outlive the Generator and Store instances JCA creates per lookup; a
	 * later key made under the same alias replaces the earlier one.
	 */
	private static final Map<String, Key> KEYS = new HashMap<>();

	public TestKeyStore() {
		// The name must match the provider name callers ask JCA for, or their lookups will not
		// find this provider.
		super("AndroidKeyStore", 1.0, "the device's keystore");
		// JCA instantiates each service class by name through reflection, so Store and Generator
		// must stay public static with no-argument constructors.
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	public static class Generator extends KeyGeneratorSpi {
		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			// Any parameter type other than KeyGenParameterSpec throws ClassCastException here.
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
			// Without a spec there is no alias to store the key under, so this kind of init is
			// refused.
			throw new IllegalStateException("the keystore needs a KeyGenParameterSpec");
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
			// A key size alone carries no alias either, so this is refused the same way.
			engineInit(random);
		}

		@Override
		protected SecretKey engineGenerateKey() {
			try {
				// Naming SunJCE keeps this lookup from landing back on this provider's own AES
				// generator.
				KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
				aes.init(256);
				SecretKey key = aes.generateKey();
				synchronized (KEYS) {
					// Stored under the alias from the last init with a spec.
					KEYS.put(alias, key);
				}
				return key;
			} catch (Exception e) {
				// Wraps the checked lookup and init exceptions, which this method cannot declare.
				throw new IllegalStateException(e);
			}
		}
	}

	public static class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			synchronized (KEYS) {
				// The password is ignored; an unknown alias gives null.
				return KEYS.get(alias);
			}
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			synchronized (KEYS) {
				return KEYS.containsKey(alias);
			}
		}

		@Override
		public Enumeration<String> engineAliases() {
			synchronized (KEYS) {
				return Collections.enumeration(KEYS.keySet());
			}
		}

		@Override
		public int engineSize() {
			synchronized (KEYS) {
				return KEYS.size();
			}
		}

		/**
		 * Every entry is a secret key, so any known alias is a key entry.
		 */
		@Override
		public boolean engineIsKeyEntry(String alias) {
			return engineContainsAlias(alias);
		}

		/**
		 * Nothing to read: the entries live in the static map for the whole process.
		 */
		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			// No certificates or creation dates are kept, so the certificate and date queries all
			// return null.
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			// Entries only arrive through Generator, so direct imports are refused.
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			synchronized (KEYS) {
				// Removing an unknown alias changes nothing.
				KEYS.remove(alias);
			}
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			// The map cannot be written out.
			throw new UnsupportedOperationException();
		}
	}
}
