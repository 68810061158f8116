/*
 * Checks that a saved city can be read back: one CityModel is stored through DBAction and findCity
 * must return it with its fields intact.
 */
package com.evtelio.zbooking.db;

import static org.junit.Assert.assertEquals;

import com.evtelio.zbooking.ResponseModel.CityModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBActionTest {

    @Test
    public void savedCitiesAreFoundAgain() {
        CityModel city = new CityModel();
        city.cityID = "440300";
        city.city = "深圳市";
        city.firstSpell = "S";
        city.spell = "shenzhen";
        city.latitude = "22.5431";
        city.longitude = "114.0579";
        // DBAction is a singleton, and TestMyApplication clears it, so this instance is built for
        // this test.
        DBAction db = DBAction.getINSTANCE(RuntimeEnvironment.getApplication());
        db.saveCity(Collections.singletonList(city));

        List<CityModel> found = db.findCity();
        // Expecting exactly one entry relies on the table being empty before the save.
        assertEquals(1, found.size());
        assertEquals("440300", found.get(0).cityID);
        assertEquals("深圳市", found.get(0).city);
        assertEquals("shenzhen", found.get(0).spell);
        assertEquals("22.5431", found.get(0).latitude);
    }
}
