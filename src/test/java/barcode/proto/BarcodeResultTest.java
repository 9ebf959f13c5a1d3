/*
 * Checks BarcodeResult's message code: the default instance and its default field values, the copy
 * of the item list made before setBarcodeItem writes into it, and two checkers that accept only a
 * bounded range of numbers.
 */
package barcode.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.f2_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.l1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p3_2;
import org.junit.Test;

public class BarcodeResultTest {
    @Test
    public void defaultInstanceAnswersDefaults() {
        // H(6, null, null) is expected to hand back DEFAULT_INSTANCE itself.
        BarcodeResult r = (BarcodeResult) BarcodeResult.DEFAULT_INSTANCE.H(6, null, null);
        assertSame(BarcodeResult.DEFAULT_INSTANCE, r);
        // Expected defaults: value type and format are 1, the raw value is empty, the raw bytes
        // are f2_2.g, there are no items, and each sub-message is its own default instance.
        assertEquals(1, r.getValueType());
        assertEquals(1, r.getFormat());
        assertEquals("", r.getRawValue());
        assertSame(f2_2.g, r.getRawBytes());
        assertEquals(0, r.getBarcodeItemCount());
        assertSame(Wifi.getDefaultInstance(), r.getWifi());
        assertSame(Email.getDefaultInstance(), r.getEmail());
        assertSame(Phone.getDefaultInstance(), r.getPhone());
        assertSame(Sms.getDefaultInstance(), r.getSms());
        assertSame(Url.getDefaultInstance(), r.getUrl());
        assertSame(DriverLicense.getDefaultInstance(), r.getDriverLicense());
        assertSame(GeoPoint.getDefaultInstance(), r.getGeoPoint());
        assertSame(BoundingBox.getDefaultInstance(), r.getBoundingBox());
        assertSame(l1_2.J(), r.getContactInfo());
        // H(5, null, null) must yield a BarcodeResultBuilder.
        assertTrue(r.H(5, null, null) instanceof BarcodeResultBuilder);
    }

    @Test
    public void setBarcodeItemCopiesImmutableListFirst() {
        // H(4, null, null) gives an instance whose barcodeItems starts as an empty list.
        BarcodeResult r = (BarcodeResult) BarcodeResult.DEFAULT_INSTANCE.H(4, null, null);
        p3_2 shared = r.barcodeItems;
        try {
            // the empty default list has no index 0: the copy is made, then set fails on it
            BarcodeResult.setBarcodeItem(r, 0, new BarcodeItem());
        } catch (IndexOutOfBoundsException emptyList) {
        }
        // Even though the set failed, barcodeItems now refers to a different list, so the copy
        // happens before the index is checked.
        p3_2 copy = r.barcodeItems;
        assertNotSame(shared, copy);
        copy.add(new BarcodeItem());
        BarcodeItem item = new BarcodeItem();
        // With the list already copied, a second set writes in place: the same list object stays
        // and its index 0 holds the new item.
        BarcodeResult.setBarcodeItem(r, 0, item);
        assertSame(copy, r.barcodeItems);
        assertSame(item, r.getBarcodeItemsList().get(0));
    }

    @Test
    public void checkersAcceptKnownNumbersOnly() {
        // FormatFlagChecker.d accepts the ends 0 and 13 and rejects 14 and -1, while
        // ValueFlagChecker's upper end is 12.
        assertTrue(FormatFlagChecker.INSTANCE.d(0) && FormatFlagChecker.INSTANCE.d(13));
        assertFalse(FormatFlagChecker.INSTANCE.d(14) || FormatFlagChecker.INSTANCE.d(-1));
        assertTrue(ValueFlagChecker.INSTANCE.d(0) && ValueFlagChecker.INSTANCE.d(12));
        assertFalse(ValueFlagChecker.INSTANCE.d(13) || ValueFlagChecker.INSTANCE.d(-1));
    }
}
