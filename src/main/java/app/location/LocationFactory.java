/*
 * One class implementing several small factory and callback interfaces, with the kind field
 * choosing behaviour where a method depends on it. DEFAULT, of kind 0, is the RemoteCall that
 * fetches the last known location by trying a callback-based service call, then a request-based
 * call, then a synchronous transaction. createCryptoInstance and construct switch on kind to
 * create a crypto engine or an empty collection. build creates a FrameworkOpenHelper, markDone
 * flags a job and wakes waiters, and linePath makes a straight-line Path. The int constructor sets
 * kind to 16 and computes reduction values for a modulus with the reduce helper.
 */
package app.location;

import android.graphics.Path;
import android.location.Location;
import android.os.Parcel;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyAgreement;

import apicalls.RemoteCall;
import binder.BaseProxy;
import constructors.ObjectConstructor;
import crypto.EngineFactory;
import features.Feature;
import locationapi.LastLocationRequest;
import sqlite.OpenHelper;
import sqlite.OpenHelperConfig;
import sqlite.OpenHelperFactory;
import sqliteimpl.FrameworkOpenHelper;
import sync.Notifier;
import tasks.TaskSource;
import worker.Job;

public final class LocationFactory implements RemoteCall, EngineFactory, Notifier, ObjectConstructor, OpenHelperFactory
{
    public static LocationFactory instance;
    public static final LocationFactory DEFAULT = new LocationFactory(0, (byte)0);
    public final int kind;

    public LocationFactory(final int modulus) {
        this.kind = 16;
        final HashMap map = new HashMap<>();
        final int exponent = modulus - 2;
        // bitLength is the number of significant bits of exponent, so the loop visits each bit
        // position below the highest one.
        final int bitLength = 32 - Integer.numberOfLeadingZeros(exponent);
        final int negated = -modulus;
        // Newton steps towards the inverse of -modulus modulo 2^32 (for an odd modulus)
        final int step1 = (2 - negated * negated) * negated;
        final int step2 = (2 - negated * step1) * step1;
        final int step3 = (2 - negated * step2) * step2;
        // Starting from negated, which is its own inverse modulo 8 when odd, each step doubles the
        // correct low bits (3, 6, 12, 24, 48), so four steps cover all 32 bits.
        final int inverse = (2 - negated * step3) * step3;
        // the table built here is not kept
        for (int bit = 1; bit < bitLength; bit++) {
            final int power = 1 << bit - 1;
            // Keys are bit counts: the power 2^(bit-1) and, below each set bit of exponent, the
            // exponent's lower bits, stored only when at least 64 and not yet present.
            if (power >= 64 && !map.containsKey(power)) {
                map.put(power, reduce(modulus, inverse, power));
            }
            int mask = 1 << bit;
            if ((exponent & mask) != 0) {
                mask--;
                final int low = mask & exponent;
                if (low >= 64 && !map.containsKey(low)) {
                    map.put(low, reduce(modulus, inverse, low));
                }
            }
        }
    }

    /**
     * Starting from 1, each round adds (inverse*value mod 2^32)*modulus to value; because
     * inverse*modulus is -1 mod 2^32 the sum is a multiple of 2^32, so the shift is exact and
     * divides by 2^32 modulo modulus.
     */
    public static int reduce(final int modulus, final int inverse, int bits) {
        int value = 1;
        for (; bits >= 32; bits -= 32) {
            value = (int) ((0xffffffffL & inverse * value) * modulus + value >>> 32);
        }
        // For the remaining bits, -1 >>> -bits keeps the low bits bits of the product. Example:
        // modulus 3, inverse 0x55555555, bits 1 gives (1*3 + 1) >>> 1 = 2, and 2*2 = 4 is 1 mod 3.
        if (bits > 0) {
            return (int) ((0xffffffffL & (inverse * value & -1 >>> -bits)) * modulus + value >>> bits);
        }
        return value;
    }

    public static Path linePath(final float startX, final float startY, final float endX, final float endY) {
        final Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    @Override
    public final Object createCryptoInstance(final String algorithm, final Provider provider) throws NoSuchAlgorithmException {
        // Kind 2 gives a KeyPairGenerator, kind 1 a KeyAgreement and any other kind, DEFAULT's 0
        // included, a MessageDigest; a null provider uses the lookup by algorithm name alone.
        switch (this.kind) {
            case 2: {
                if (provider == null) {
                    return KeyPairGenerator.getInstance(algorithm);
                }
                return KeyPairGenerator.getInstance(algorithm, provider);
            }
            case 1: {
                if (provider == null) {
                    return KeyAgreement.getInstance(algorithm);
                }
                return KeyAgreement.getInstance(algorithm, provider);
            }
            default: {
                if (provider == null) {
                    return MessageDigest.getInstance(algorithm);
                }
                return MessageDigest.getInstance(algorithm, provider);
            }
        }
    }

    @Override
    public final void accept(final Object apiClient, final Object source) {
        final TaskSource completionSource = (TaskSource)source;
        final LocationServiceClient client = (LocationServiceClient)apiClient;
        // Both feature-gated paths send this same request; the final fallback sends none.
        final LastLocationRequest request = new LastLocationRequest(Long.MAX_VALUE, 0, false, null);
        final Feature[] features = client.getAvailableFeatures();
        Feature lastLocationFeature = null;
        int j = 0;
        if (features != null) {
            int i = 0;
            Feature callbackFeature;
            // Linear search by name; callbackFeature ends as null when no entry matches.
            while (true) {
                if (i >= features.length) {
                    callbackFeature = null;
                    break;
                }
                callbackFeature = features[i];
                if ("location_updates_with_callback".equals(callbackFeature.name)) {
                    break;
                }
                ++i;
            }
            // First path, when the feature is at version 1 or higher: the request plus a
            // LocationReceiver wrapping ResultStub(2) go out as one-way transaction 90, and the
            // stub completes the task when the service calls back.
            if (callbackFeature != null && callbackFeature.version() >= 1L) {
                final BaseProxy proxy = (LocationManagerProxy)client.getService();
                final ResultStub stub = new ResultStub(2, completionSource);
                final LocationReceiver receiver = new LocationReceiver(4, null, stub, null, null);
                final Parcel data = proxy.obtainData();
                ParcelUtil.writeParcelable(data, request);
                ParcelUtil.writeParcelable(data, receiver);
                proxy.transactOneway(data, 90);
                return;
            }
        }
        // Reached when features are null, the name is absent or its version is below 1; the list
        // is fetched again for the second name.
        final Feature[] refetchedFeatures = client.getAvailableFeatures();
        if (refetchedFeatures != null) {
            for (; j < refetchedFeatures.length; ++j) {
                final Feature feature = refetchedFeatures[j];
                if ("get_last_location_with_request".equals(feature.name)) {
                    lastLocationFeature = feature;
                    break;
                }
            }
            // Second path: the same request goes out as one-way transaction 82, with the
            // ResultStub written directly as a binder.
            if (lastLocationFeature != null && lastLocationFeature.version() >= 1L) {
                final BaseProxy proxy = (LocationManagerProxy)client.getService();
                final ResultStub stub = new ResultStub(2, completionSource);
                final Parcel data = proxy.obtainData();
                ParcelUtil.writeParcelable(data, request);
                data.writeStrongBinder(stub);
                proxy.transactOneway(data, 82);
                return;
            }
        }
        // Last path: synchronous transaction 7 whose reply holds the Location itself; the reply is
        // recycled after reading and the task is completed here with setResult.
        final BaseProxy proxy = (LocationManagerProxy)client.getService();
        final Parcel reply = proxy.transactAndRead(proxy.obtainData(), 7);
        final Location location = (Location)ParcelUtil.readParcelable(reply, Location.CREATOR);
        reply.recycle();
        completionSource.setResult(location);
    }

    @Override
    public final OpenHelper build(final OpenHelperConfig config) {
        return new FrameworkOpenHelper(config.context, config.name, config.callback, config.useNoBackupDirectory, config.allowDataLossOnRecovery);
    }

    /**
     * synchronized because notifyAll must be called while holding this object's monitor; threads
     * waiting on this instance wake and can see job.done.
     */
    public final synchronized void markDone(final Job job) {
        job.done = true;
        this.notifyAll();
    }

    @Override
    public final Object construct() {
        // Kinds 6, 7 and 8 give LinkedHashSet, ArrayList and ConcurrentHashMap; any other kind
        // gives an empty LinkedHashMap.
        switch (this.kind) {
            case 8: {
                return new ConcurrentHashMap();
            }
            case 7: {
                return new ArrayList();
            }
            case 6: {
                return new LinkedHashSet();
            }
            default: {
                return new LinkedHashMap();
            }
        }
    }

    /**
     * The byte parameter only distinguishes this constructor from LocationFactory(int).
     */
    public LocationFactory(final int kind, final byte unused) {
        this.kind = kind;
    }
}
