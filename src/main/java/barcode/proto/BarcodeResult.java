/*
 * Holds one decoded barcode as a message object: raw text and bytes, a format number, a value-type
 * number, optional typed payloads (Wi-Fi, email, phone, SMS, URL, geo point, driver license,
 * contact info, corner points, bounding box) and repeated item lists. Each optional payload's
 * presence is a bit in bitField0. The typed getters fall back to a default object instead of
 * returning null. The message runtime works the class through H, which supplies the builder, a
 * fresh instance, the shared DEFAULT_INSTANCE and the schema object whose array references
 * FormatFlagChecker, ValueFlagChecker and BarcodeItem.
 */
package barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.f2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.h3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.l1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.n3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.u4_2;

import java.util.List;

public final class BarcodeResult extends h3_2 implements u4_2
{
    /**
     * Created and registered with h3_2.B in the static block; H returns this same object when
     * asked for the default instance.
     */
    static final BarcodeResult DEFAULT_INSTANCE;
    /**
     * Starts at 2; H(1, ...) returns it, and a call that reaches H's default branch overwrites it
     * with 1 when o is non-null or 0 when o is null.
     */
    private byte memoizedIsInitialized = 2;
    private Wifi wifi;
    private Email email;
    private Phone phone;
    private l1_2 contactInfo;
    private String rawValue = "";
    private f2_2 rawBytes = f2_2.g;
    /**
     * Presence bits read by the has* methods: 0x10 email, 0x20 phone, 0x40 URL, 0x80 bounding box,
     * 0x100 contact info, 0x200 driver license, 0x400 SMS, 0x800 Wi-Fi, 0x1000 geo point.
     */
    private int bitField0;
    private CornerPoints cornerPoints;
    private Sms sms;
    private DriverLicense driverLicense;
    private GeoPoint geoPoint;
    private Url url;
    private BoundingBox boundingBox;
    private int formatValue;
    p3_2 barcodeItems = h3_2.u();
    private String extraText = "";
    private boolean hasExtra = true;
    private p3_2 extraItems = h3_2.u();
    private n3_2 extraFlags = h3_2.t();
    private int valueType;
    private f2_2 defaultFormat;
    private double zoomRatio;

    private BarcodeResult()
    {
        // Starts out holding the same object as rawBytes, f2_2.g.
        defaultFormat = rawBytes;
    }

    // Replaces one barcode item, copying the list first when it is not mutable
    static void setBarcodeItem(BarcodeResult result, int index, BarcodeItem item) {
        // Calling getClass makes a null item fail with NullPointerException before the list is
        // touched or copied.
        item.getClass();
        p3_2 barcodeItems = result.barcodeItems;
        if (!barcodeItems.a()) {
            result.barcodeItems = h3_2.w(barcodeItems);
        }
        result.barcodeItems.set(index, item);
    }

    // Message runtime operations, selected by their index
    @Override
    protected final Object H(final int n, final Object o, final Object o2) {
        // Dispatches on n - 1: 0 returns the memoized flag, 2 the schema object, 3 a new instance,
        // 4 a builder, 5 the default instance. For example, H(4, ...) reaches case 3. Any other n,
        // such as 2, falls to the default branch and returns null.
        switch (n - 1) {
            default: {
                this.memoizedIsInitialized = (byte) ((o == null) ? 0 : 1);
                return null;
            }
            case 4: {
                return new BarcodeResultBuilder(null);
            }
            case 3: {
                return new BarcodeResult();
            }
            case 5: {
                return BarcodeResult.DEFAULT_INSTANCE;
            }
            case 2: {
                // The array entries are positional and pair with DEFAULT_INSTANCE in h3_2.y. The
                // two checkers and the two BarcodeItem.class references must keep their places, or
                // the entries would line up with the wrong fields.
                return h3_2.y(BarcodeResult.DEFAULT_INSTANCE, "", new Object[] { "", "", FormatFlagChecker.INSTANCE, "", "", "", ValueFlagChecker.INSTANCE, "", "", "", "", "", "", "", BarcodeItem.class, "", "", BarcodeItem.class, "", "", "", "", "", "", "", "" });
            }
            case 0: {
                return this.memoizedIsInitialized;
            }
        }
    }

    static {
        h3_2.B(BarcodeResult.class, DEFAULT_INSTANCE = new BarcodeResult());
    }

    public final int getValueType() {
        final int a = ValueFlag.fromNumber(this.valueType);
        // A fromNumber result of 0 is replaced by 1, so callers never receive 0 for the value
        // type.
        return (a == 0) ? 1 : a;
    }

    public final int getBarcodeItemCount() {
        return this.barcodeItems.size();
    }

    public final l1_2 getContactInfo() {
        l1_2 contactInfo = this.contactInfo;
        if (contactInfo == null) {
            contactInfo = l1_2.J();
        }
        return contactInfo;
    }

    public final Url getUrl() {
        Url url = this.url;
        if (url == null) {
            url = Url.getDefaultInstance();
        }
        return url;
    }

    public final BoundingBox getBoundingBox() {
        BoundingBox boundingBox = this.boundingBox;
        if (boundingBox == null) {
            boundingBox = BoundingBox.getDefaultInstance();
        }
        return boundingBox;
    }

    public final Wifi getWifi() {
        Wifi wifi = this.wifi;
        if (wifi == null) {
            wifi = Wifi.getDefaultInstance();
        }
        return wifi;
    }

    public final GeoPoint getGeoPoint() {
        GeoPoint geoPoint = this.geoPoint;
        if (geoPoint == null) {
            geoPoint = GeoPoint.getDefaultInstance();
        }
        return geoPoint;
    }

    public final Sms getSms() {
        Sms sms = this.sms;
        if (sms == null) {
            sms = Sms.getDefaultInstance();
        }
        return sms;
    }

    public final DriverLicense getDriverLicense() {
        DriverLicense driverLicense = this.driverLicense;
        if (driverLicense == null) {
            driverLicense = DriverLicense.getDefaultInstance();
        }
        return driverLicense;
    }

    public final Phone getPhone() {
        Phone phone = this.phone;
        if (phone == null) {
            phone = Phone.getDefaultInstance();
        }
        return phone;
    }

    public final Email getEmail() {
        Email email = this.email;
        if (email == null) {
            email = Email.getDefaultInstance();
        }
        return email;
    }

    public final f2_2 getRawBytes() {
        return this.rawBytes;
    }

    public final String getRawValue() {
        return this.rawValue;
    }

    /**
     * Returns the field itself, not a copy. If setBarcodeItem later swaps in a copied list, a list
     * obtained earlier no longer sees that change.
     */
    public final List getBarcodeItemsList() {
        return this.barcodeItems;
    }

    /**
     * Each has* tests a single bit. Because the typed getters return a default object even when
     * the payload is unset, has* is the only way to tell "absent" from "present but empty".
     */
    public final boolean hasWifi() {
        return (this.bitField0 & 0x800) != 0x0;
    }

    public final boolean hasEmail() {
        return (this.bitField0 & 0x10) != 0x0;
    }

    public final boolean hasGeoPoint() {
        return (this.bitField0 & 0x1000) != 0x0;
    }

    public final boolean hasPhone() {
        return (this.bitField0 & 0x20) != 0x0;
    }

    public final boolean hasSms() {
        return (this.bitField0 & 0x400) != 0x0;
    }

    public final boolean hasUrl() {
        return (this.bitField0 & 0x40) != 0x0;
    }

    public final boolean hasBoundingBox() {
        return (this.bitField0 & 0x80) != 0x0;
    }

    public final boolean hasDriverLicense() {
        return (this.bitField0 & 0x200) != 0x0;
    }

    public final boolean hasContactInfo() {
        return (this.bitField0 & 0x100) != 0x0;
    }

    public final int getFormat() {
        final int a = FormatFlag.fromNumber(this.formatValue);
        // Same mapping as getValueType: an unrecognised format number, which fromNumber reports as
        // 0, is returned as 1.
        return (a == 0) ? 1 : a;
    }
}
