package com.lanmebex.android.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.lanmebex.android.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A feed promo is kept in the feed's table as a blob and goes to its detail screen as a parcel, its colours and action id whole. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @Test
    public void aPromoComesBackFromTheFeedTableAndFromItsParcelWithItsColoursAndActionId() {
        Promo promo = new Promo();
        promo.id = "p1";
        promo.type = "action";
        promo.backgroundColor = "#3F51B5";
        promo.textColor = "#FFEB3B";
        PromoAction join = new PromoAction();
        join.ActionId = "a1";
        join.ButtonAction = "begin-compose";
        promo.actions.add(join);

        Parcel parcel = Parcel.obtain();
        promo.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        for (Promo back : new Promo[]{(Promo) Util.fromByteArray(Util.toByteArray(promo)),
                Promo.CREATOR.createFromParcel(parcel)}) {
            assertEquals("#3F51B5", back.backgroundColor);
            assertEquals("#FFEB3B", back.textColor);
            assertEquals("a1", back.actions.get(0).ActionId);
            assertEquals("begin-compose", back.actions.get(0).ButtonAction);
        }
    }
}
