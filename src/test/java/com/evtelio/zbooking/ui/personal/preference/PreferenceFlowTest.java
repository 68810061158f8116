/*
 * Tests the preference screens: price, an optional brand screen, bed type, and services with a
 * free note. Each screen passes a PreferenceRequestModel under "data" to the next one, holding the
 * choices so far as strings such as "avgPrice=300.0". The service screen saves them, and then
 * User's cached PreferenceResponseModel is replaced by a new object. Tests detect the save by
 * keeping the model from before and waiting until User holds a different reference. request reads
 * the carried model from a started intent, save drives the service screen on its own, and click
 * taps a view by id.
 */
package com.evtelio.zbooking.ui.personal.preference;

import static com.evtelio.zbooking.Screens.open;
import static com.evtelio.zbooking.Screens.signIn;
import static com.evtelio.zbooking.Screens.text;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.PreferenceRequestModel;
import com.evtelio.zbooking.ResponseModel.PreferenceModel;
import com.evtelio.zbooking.ResponseModel.PreferenceResponseModel;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Setting preferences: price, (brands), bed type, services and note, saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFlowTest {

    @Test
    public void setPreferencesFromHomeSavesThemAndShowsThemAgain() throws Exception {
        // signIn(false) gives an account with no preferences set yet.
        JSONObject account = signIn(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.linear_preference).performClick();
        PreferencePriceActivity price = open(shadowOf(home).getNextStartedActivity(), PreferencePriceActivity.class);
        CheckBox third = price.findViewById(R.id.check_third);
        // The third box's label comes from the server's price list, so waiting for it means the
        // list is on screen.
        until(() -> "600-1000元".equals(third.getText().toString()));
        click(price, R.id.check_second);
        // With a box checked the button reads 下一步; with none checked it reads 暂不设置, as the custom
        // price test shows.
        assertEquals("下一步", text(price, R.id.btn_next));
        click(price, R.id.btn_next);

        PreferenceRoomTypeActivity room = open(shadowOf(price).getNextStartedActivity(), PreferenceRoomTypeActivity.class);
        assertEquals("双床", text(room, R.id.check_second));
        click(room, R.id.check_second);
        click(room, R.id.btn_next);

        PreferenceServiceActivity service = open(shadowOf(room).getNextStartedActivity(), PreferenceServiceActivity.class);
        GridView grid = service.findViewById(R.id.grid_service);
        // More than three cells means the service list has loaded and index 3 exists.
        until(() -> grid.getChildCount() > 3);
        grid.getChildAt(0).performClick();
        // Services 0 and 3 are chosen, and the reopened grid below shows 3 ticked and 1 not
        // ticked.
        grid.getChildAt(3).performClick();
        assertEquals("完成", text(service, R.id.btn_next));
        click(service, R.id.text_definedService);
        until(() -> service.findViewById(R.id.edit_service).getVisibility() == View.VISIBLE);
        EditText note = service.findViewById(R.id.edit_service);
        note.setText("安静 房间");
        // Ending the edit with the done action moves the note into the text_definedService label.
        note.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("安静 房间", text(service, R.id.text_definedService));
        // This is the model from before the save; the save shows once User holds a different
        // object.
        PreferenceResponseModel before = User.getUser().getPreferenceResponseModel();
        click(service, R.id.btn_next);
        until(() -> User.getUser().getPreferenceResponseModel() != before);

        // back where the flow began: the screens above Home are closed
        assertTrue(service.isFinishing() && room.isFinishing() && price.isFinishing());
        // Home itself stays open.
        assertFalse(home.isFinishing());
        PreferenceResponseModel saved = User.getUser().getPreferenceResponseModel();
        assertEquals("2", saved.favorBed.favBedType);
        assertEquals(600.0, saved.favorPrice.avgPrice, 0);
        // isSetFavor becomes "1" on the server account once choices are saved; with nothing chosen
        // it is "0", as a later test shows.
        assertEquals("1", account.getString("isSetFavor"));

        // read again, the screens show the saved choices
        PreferencePriceActivity again = Robolectric.buildActivity(PreferencePriceActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.check_second)).isChecked());
        PreferenceRoomTypeActivity roomAgain = Robolectric.buildActivity(PreferenceRoomTypeActivity.class).setup().get();
        assertTrue(((CheckBox) roomAgain.findViewById(R.id.check_second)).isChecked());
        PreferenceServiceActivity serviceAgain = Robolectric.buildActivity(PreferenceServiceActivity.class).setup().get();
        GridView gridAgain = serviceAgain.findViewById(R.id.grid_service);
        until(() -> gridAgain.getChildCount() > 3);
        // Each cell's tick is its imageView.
        assertEquals(View.VISIBLE, gridAgain.getChildAt(3).findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, gridAgain.getChildAt(1).findViewById(R.id.imageView).getVisibility());
        assertEquals("安静 房间", text(serviceAgain, R.id.text_definedService));
        assertEquals("完成", text(serviceAgain, R.id.btn_next));
    }

    @Test
    public void customPriceIsTypedWarnedWhenLowAndClearedByEmptyInput() throws Exception {
        signIn(false);
        PreferencePriceActivity price = Robolectric.buildActivity(PreferencePriceActivity.class).setup().get();
        until(() -> "600-1000元".equals(text(price, R.id.check_third)));
        EditText money = price.findViewById(R.id.edit_money);
        // Checking 自定义 reveals the amount field.
        click(price, R.id.check_other);
        until(() -> money.getVisibility() == View.VISIBLE);
        money.setText("80");
        // The done action applies the amount: 80 brings the low-price warning and becomes the
        // box's label.
        money.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(price.getString(R.string.preference_low_price), ShadowToast.getTextOfLatestToast());
        assertEquals("80元/天", text(price, R.id.check_other));
        until(() -> price.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        click(price, R.id.btn_next);
        // The price travels as the text "avgPrice=80.0", a query fragment rather than a number.
        assertEquals("avgPrice=80.0", request(shadowOf(price).getNextStartedActivity()).avgPrice);

        // tapping the chosen box again clears the choice
        click(price, R.id.check_other);
        assertFalse(((CheckBox) price.findViewById(R.id.check_other)).isChecked());
        // Unchecking leaves no price chosen, so the button offers to skip.
        assertEquals("暂不设置", text(price, R.id.btn_next));
        // an empty amount restores the box and sends no price
        click(price, R.id.check_other);
        until(() -> money.getVisibility() == View.VISIBLE);
        money.setText("");
        money.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("自定义", text(price, R.id.check_other));
        until(() -> price.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        click(price, R.id.btn_next);
        // No price is sent as an empty string, not as null.
        assertEquals("", request(shadowOf(price).getNextStartedActivity()).avgPrice);
    }

    @Test
    public void theSavedQueryKeepsTheChoicesMadeAndDropsTheNoteWhenNothingIsChosen() throws Exception {
        JSONObject account = signIn(false);
        PreferenceRequestModel bedOnly = new PreferenceRequestModel();
        // Empty strings mean no choice, which is how the price screen sends them.
        bedOnly.avgPrice = "";
        bedOnly.bedType = "1";
        PreferenceResponseModel saved = save(bedOnly, "靠近电梯");
        assertEquals("1", saved.favorBed.favBedType);
        // No price was given, so none is saved.
        assertNull(saved.favorPrice);
        // The note is stored on the first service entry.
        assertEquals("靠近电梯", saved.serviceList.get(0).customNotes);

        PreferenceRequestModel nothing = new PreferenceRequestModel();
        nothing.avgPrice = "";
        nothing.bedType = "";
        saved = save(nothing, "靠近电梯");
        assertNull(saved.favorBed);
        // With no price and no bed chosen, the note is dropped too and the account counts as
        // having no preferences.
        assertNull(saved.serviceList.get(0).customNotes);
        assertEquals("0", account.getString("isSetFavor"));
    }

    /** The last screen, given what the earlier ones chose, with a note typed and no service chosen: saves. */
    private static PreferenceResponseModel save(PreferenceRequestModel chosen, String note) throws Exception {
        Intent intent = new Intent().putExtra("data", chosen);
        PreferenceServiceActivity service = Robolectric.buildActivity(PreferenceServiceActivity.class, intent).setup().get();
        // The screen first loads the preference lists into User. Taking before only after that
        // makes the wait below catch the save, not the load.
        until(() -> User.getUser().getPreferenceResponseModel() != null);
        click(service, R.id.text_definedService);
        EditText edit = service.findViewById(R.id.edit_service);
        until(() -> edit.getVisibility() == View.VISIBLE);
        edit.setText(note);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        PreferenceResponseModel before = User.getUser().getPreferenceResponseModel();
        until(() -> service.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        click(service, R.id.btn_next);
        // save returns once a new model has replaced before.
        until(() -> User.getUser().getPreferenceResponseModel() != before);
        return User.getUser().getPreferenceResponseModel();
    }

    @Test
    public void brandScreenTakesAtMostThreeBrandsAndAfterSignUpTheSaveOpensHome() throws Exception {
        signIn(false);
        PreferenceRequestModel fromPrice = new PreferenceRequestModel();
        // This is the price already chosen, in the form the price screen sends it.
        fromPrice.avgPrice = "avgPrice=300.0";
        PreferenceHotelActivity hotel = Robolectric.buildActivity(PreferenceHotelActivity.class,
                new Intent().putExtra("data", fromPrice).putExtra("data_1", 555)).setup().get();
        GridView grid = hotel.findViewById(R.id.grid_service);
        until(() -> grid.getChildCount() > 3);
        for (int i = 0; i < 4; i++) {
            grid.getChildAt(i).performClick();
        }
        // The fourth tap is refused with the chose_three warning.
        assertEquals(hotel.getString(R.string.chose_three), ShadowToast.getTextOfLatestToast());
        click(hotel, R.id.btn_next);
        Intent next = shadowOf(hotel).getNextStartedActivity();
        // Cells 0 to 2 carry brand ids 1 to 3, which are sent as repeated brandsId fields.
        assertEquals("brandsId=1&brandsId=2&brandsId=3", request(next).brandsId);

        PreferenceRoomTypeActivity room = open(next, PreferenceRoomTypeActivity.class);
        click(room, R.id.btn_next);
        PreferenceServiceActivity service = open(shadowOf(room).getNextStartedActivity(), PreferenceServiceActivity.class);
        PreferenceResponseModel before = User.getUser().getPreferenceResponseModel();
        click(service, R.id.btn_next);
        until(() -> User.getUser().getPreferenceResponseModel() != before);
        PreferenceResponseModel saved = User.getUser().getPreferenceResponseModel();
        assertEquals(300.0, saved.favorPrice.avgPrice, 0);
        // The saved list marks the chosen brands as owned: index 2 is owned and index 3 is not.
        assertTrue(saved.brandsList.get(2).owned);
        assertFalse(saved.brandsList.get(3).owned);
        assertEquals(HomeActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brandsOpenedWithoutTheEarlierChoicesGoOnAndAReusedCellShowsItsOwnState() throws Exception {
        signIn(false);
        PreferenceHotelActivity hotel = Robolectric.buildActivity(PreferenceHotelActivity.class).setup().get();
        GridView grid = hotel.findViewById(R.id.grid_service);
        until(() -> grid.getChildCount() > 3);
        click(hotel, R.id.btn_next);
        // Opened with no extras, the screen still moves on and sends an empty brand list.
        assertEquals("", request(shadowOf(hotel).getNextStartedActivity()).brandsId);
        grid.getChildAt(0).performClick();
        click(hotel, R.id.btn_next);
        assertEquals("brandsId=1", request(shadowOf(hotel).getNextStartedActivity()).brandsId);

        // the grid reuses the chosen brand's cell for one not chosen
        View cell = grid.getChildAt(0);
        // Rebinding the same view for position 1, which is not chosen, must hide the tick left
        // over from position 0.
        grid.getAdapter().getView(1, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void shortListsFromTheServerStillShowTheirChoicesAndTheSavedOnes() throws Exception {
        PreferenceResponseModel stored = new PreferenceResponseModel();
        stored.bedList = new ArrayList<>();
        PreferenceResponseModel.BedType bed = stored.new BedType();
        bed.name = "大床";
        bed.bedType = "1";
        stored.bedList.add(bed);
        stored.priceList = new ArrayList<>();
        PreferenceModel band = new PreferenceModel();
        band.name = "300元以下";
        band.avgPrice = 300;
        stored.priceList.add(band);
        stored.favorPrice = stored.new FavorPrice();
        stored.favorPrice.avgPrice = 600;
        // The screens open after this cached model is set: one bed type, one price band, and a
        // saved price of 600 that matches no band.
        User.getUser().setPreferenceResponseModel(stored);

        PreferencePriceActivity price = Robolectric.buildActivity(PreferencePriceActivity.class).setup().get();
        // 600 is not one of the listed bands, so it shows as the custom amount, checked.
        assertEquals("600.0元/天", text(price, R.id.check_other));
        assertTrue(((CheckBox) price.findViewById(R.id.check_other)).isChecked());
        // a lone decimal point typed as the amount counts as no amount
        EditText money = price.findViewById(R.id.edit_money);
        click(price, R.id.check_other);
        // The first tap clears the saved custom price, and the second opens the amount field
        // again.
        click(price, R.id.check_other);
        until(() -> money.getVisibility() == View.VISIBLE);
        money.setText(".");
        money.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("自定义", text(price, R.id.check_other));
        // With nothing left chosen, the button offers to skip.
        assertEquals("暂不设置", text(price, R.id.btn_next));

        // the bed screen, with one bed type and opened without the earlier choices
        PreferenceRoomTypeActivity room = Robolectric.buildActivity(PreferenceRoomTypeActivity.class).setup().get();
        assertEquals("大床", text(room, R.id.check_first));
        click(room, R.id.check_first);
        click(room, R.id.btn_next);
        // The only bed type sits in the first box and sends its bedType, "1".
        assertEquals("1", request(shadowOf(room).getNextStartedActivity()).bedType);
    }

    @Test
    public void theSavedNoteIsShownWhenTheServicesAreFetchedAndKeptOnSaving() throws Exception {
        signIn(false);
        PreferenceRequestModel bedOnly = new PreferenceRequestModel();
        bedOnly.avgPrice = "";
        bedOnly.bedType = "1";
        // A bed type and a note are saved first, through the shared helper.
        save(bedOnly, "靠近电梯");
        // the app started again: nothing cached
        User.getUser().setPreferenceResponseModel(null);
        PreferenceServiceActivity service = Robolectric.buildActivity(PreferenceServiceActivity.class,
                new Intent().putExtra("data", bedOnly)).setup().get();
        GridView grid = service.findViewById(R.id.grid_service);
        until(() -> grid.getChildCount() > 3);
        // The note is read back from the server, because no model was cached.
        assertEquals("靠近电梯", text(service, R.id.text_definedService));

        // the grid reuses a chosen service's cell for one not chosen
        grid.getChildAt(0).performClick();
        View cell = grid.getChildAt(0);
        // As on the brand screen, the tick from cell 0 must not carry over to position 1.
        grid.getAdapter().getView(1, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.imageView).getVisibility());

        PreferenceResponseModel before = User.getUser().getPreferenceResponseModel();
        click(service, R.id.btn_next);
        until(() -> User.getUser().getPreferenceResponseModel() != before);
        // The note is saved again even though it was not retyped.
        assertEquals("靠近电梯", User.getUser().getPreferenceResponseModel().serviceList.get(0).customNotes);
    }

    /**
     * Returns the model carried under "data". If nothing was started the intent is null, and the
     * test fails with an exception rather than an assertion.
     */
    private static PreferenceRequestModel request(Intent intent) {
        return (PreferenceRequestModel) intent.getSerializableExtra("data");
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
