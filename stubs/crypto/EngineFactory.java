package crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

/**
 * Stand-in for Google Tink's EngineWrapper: creates a JCA engine of an algorithm, from a provider or
 * the default lookup when the provider is null.
 */
public interface EngineFactory {
    Object createCryptoInstance(String algorithm, Provider provider) throws GeneralSecurityException;
}
