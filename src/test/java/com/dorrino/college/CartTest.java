/*
 * Drives the app's real screens under Robolectric against the harness backend, and checks three
 * things: the cart that UserLocalStore keeps, the orders posted to the backend store, and how paid
 * orders show. Each test starts either from logIn() or from items seeded with put(), moves between
 * screens with next(), and asserts on toasts, cart badges, labels and the stored cart as cart()
 * renders it. Cart entries read type:id:price, where type 1 is a unit, 2 a lesson and 3 a section,
 * so "[3:1:3000]" is section 1 at 3000. Lists load asynchronously, so rows are fetched through
 * row(), which waits, and taps go through click(), which settles afterwards.
 */
package com.dorrino.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrino.college.common.UserLocalStore;
import com.dorrino.college.model.CartItem;
import com.dorrino.college.view.LoginActivity;
import com.dorrino.college.view.MainActivity;
import com.dorrino.college.view.OrdersActivity;
import com.dorrino.college.view.SubscriptionsActivity;
import com.dorrino.college.view.VideoPlayerActivity;
import com.dorrino.college.view.ViewCartActivity;
import com.dorrino.college.view.ViewCourseActivity;
import com.dorrino.college.view.ViewSectionActivity;
import com.dorrino.college.view.ViewOrderActivity;
import com.dorrino.college.view.ViewUnitActivity;
import com.ferfalk.simplesearchview.SimpleSearchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Cart, orders and subscriptions: putting units, sections and lessons in the cart, ordering them, and what a paid order gives. */
public class CartTest extends JobHarness {

    /**
     * Two single units go in first (badge 2). Buy All then swaps them for their section, leaving
     * the single entry 3:1:3000 (badge 1). After that, both unit buttons read Add to cart again,
     * because units are never stored alongside their section.
     */
    @Test
    public void addsUnitsSectionAndLessonToCartAndTakesThemOut() {
        MainActivity main = logIn();
        ViewSectionActivity section = openSection(main);
        RecyclerView units = section.findViewById(R.id.dynamic_list);
        TextView buyAll = section.findViewById(R.id.add_all_to_cart);

        // row() waits for the unit row to be laid out, and click() settles so that the toast and
        // the rebound label are ready to read.
        click(row(units, 0), R.id.add_to_cart);
        assertEquals("Successfully added to cart !", toast());
        assertEquals("Remove", label(row(units, 0), R.id.add_to_cart));
        assertEquals("1", badge(section));
        click(row(units, 1), R.id.add_to_cart);
        assertEquals("2", badge(section));

        // Buy All takes the section's units out and puts the section in
        buyAll.performClick();
        // Settling lets the unit rows rebind after the swap; without it, their labels could still
        // read Remove.
        settle();
        assertEquals("[3:1:3000]", cart());
        assertEquals("Remove from cart", buyAll.getText().toString());
        assertEquals("Add to cart", label(row(units, 0), R.id.add_to_cart));
        assertEquals("Add to cart", label(row(units, 1), R.id.add_to_cart));
        assertEquals("1", badge(section));

        // taking out the last item says so, hides the badge and turns the label back
        buyAll.performClick();
        assertEquals("Successfully removed from cart !", toast());
        assertEquals("Buy All", buyAll.getText().toString());
        assertEquals("[]", cart());
        // The badge helper returns null because the cart icon is hidden once the cart is empty,
        // instead of showing 0.
        assertEquals(null, badge(section));
        // The same button toggles: the first tap adds unit 2 and the second tap removes it again,
        // so the cart ends empty.
        click(row(units, 1), R.id.add_to_cart);
        click(row(units, 1), R.id.add_to_cart);
        assertEquals("Successfully removed from cart !", toast());
        assertEquals("Add to cart", label(row(units, 1), R.id.add_to_cart));
        assertEquals("[]", cart());

        // a lesson, from the player's Buy on a paid class of lesson 1
        VideoPlayerActivity player = openPaidClass(units);
        // The player shows the price of the paid class's lesson, and buying it stores the lesson
        // entry 2:1:300.
        assertEquals("KSH.300", label(player.getWindow().getDecorView(), R.id.price));
        player.findViewById(R.id.buy_video).performClick();
        settle();
        assertEquals("Successfully added to cart !", toast());
        assertEquals("[2:1:300]", cart());
        assertEquals("1", badge(main));
        // Confirming the dialog that follows the purchase goes on to the cart screen.
        clickInDialog(R.id.confirm_button);
        next(ViewCartActivity.class);
    }

    /**
     * From the course screen, the section row's button toggles the section itself, 3:1:3000, and
     * the badge follows it, shown as 1 and hidden when the cart is empty.
     */
    @Test
    public void courseScreenPutsASectionInTheCartAndTakesItOut() {
        MainActivity main = logIn();
        row(main.findViewById(R.id.courses), 0).performClick();
        ViewCourseActivity course = next(ViewCourseActivity.class);
        click(row(course.findViewById(R.id.dynamic_list), 0), R.id.add_to_cart);
        assertEquals("Successfully added to cart !", toast());
        assertEquals("[3:1:3000]", cart());
        assertEquals("1", badge(course));
        click(row(course.findViewById(R.id.dynamic_list), 0), R.id.add_to_cart);
        assertEquals("Successfully removed from cart !", toast());
        assertEquals("[]", cart());
        assertEquals(null, badge(course));
    }

    /**
     * A search narrows the list so that row 0 is unit 2, Business Law, at 1000. A tap therefore
     * stores 1:2:1000, not the first unit of the unfiltered list, and Buy All then replaces it
     * with the section.
     */
    @Test
    public void sectionAndUnitRulesKeepTheCartConsistent() {
        MainActivity main = logIn();
        ViewSectionActivity section = openSection(main);
        RecyclerView units = section.findViewById(R.id.dynamic_list);

        // while a search is on, the tapped unit is the one put in the cart and Buy All takes it out
        SimpleSearchView search = section.findViewById(R.id.searchView);
        // The query is typed into the search view's first child, which is cast to EditText.
        search.showSearch();
        ((EditText) search.getChildAt(0)).setText("law");
        settle();
        assertEquals("Business Law", label(row(units, 0), R.id.name));
        click(row(units, 0), R.id.add_to_cart);
        assertEquals("[1:2:1000]", cart());
        assertEquals("Remove", label(row(units, 0), R.id.add_to_cart));
        section.findViewById(R.id.add_all_to_cart).performClick();
        settle();
        assertEquals("[3:1:3000]", cart());
        assertEquals("Add to cart", label(row(units, 0), R.id.add_to_cart));

        // with the section in the cart, its units can't go in alone
        click(row(units, 0), R.id.add_to_cart);
        assertEquals("Already added to cart, remove section from cart !", toast());
        assertEquals("[3:1:3000]", cart());
    }

    /**
     * Unit 1 is in the cart, so buying a lesson of it from the player is refused and the cart
     * keeps only 1:1:1200.
     */
    @Test
    public void aLessonOfAUnitInTheCartIsAlreadyThere() {
        MainActivity main = logIn();
        ViewSectionActivity section = openSection(main);
        RecyclerView units = section.findViewById(R.id.dynamic_list);
        click(row(units, 0), R.id.add_to_cart);
        VideoPlayerActivity player = openPaidClass(units);
        player.findViewById(R.id.buy_video).performClick();
        assertEquals("Already added to cart !", toast());
        assertEquals("[1:1:1200]", cart());
    }

    /**
     * Three seeded items total 1200 + 350 + 4000 = 5550. Removing row 1, the 350 lesson, leaves
     * 5200 and the two other entries in their order.
     */
    @Test
    public void cartShowsItemsAndTotalRemovesOneAndGoesShopping() {
        put(1, 1, 1200, "Financial Accounting");
        put(2, 5, 350, "Demand and Supply");
        put(3, 2, 4000, "CPA Intermediate");
        MainActivity main = logIn();
        // The badge counts the stored entries even before the cart screen has opened.
        assertEquals("3", badge(main));
        ViewCartActivity cart = openCart(main);
        RecyclerView list = cart.findViewById(R.id.dynamic_list);
        // Waiting for the third row makes sure that texts() sees all three rows.
        row(list, 2);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Financial Accounting\nKSH.1200\n"));
        assertTrue(shown, shown.contains("Demand and Supply\nKSH.350\n"));
        assertTrue(shown, shown.contains("CPA Intermediate\nKSH.4000\n"));
        assertEquals("KSH.5550", label(cart.getWindow().getDecorView(), R.id.total));

        click(row(list, 1), R.id.remove_item);
        assertEquals("[1:1:1200, 3:2:4000]", cart());
        assertEquals("KSH.5200", label(cart.getWindow().getDecorView(), R.id.total));
        assertTrue(!texts(list).contains("Demand and Supply"));

        // Earlier started intents are cleared, so that the intent read next is the one the Shop
        // button starts.
        forgetStarted();
        cart.findViewById(R.id.shop).performClick();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        // Shop starts Home with the extra position 1, and a Home started with that intent shows
        // the search action.
        assertEquals(1, shop.getIntExtra("position", -1));
        MainActivity browse = start(MainActivity.class, shop);
        assertTrue(((Toolbar) browse.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
    }

    /**
     * An empty cart shows the empty text and KSH.0. Submitting it still reaches the backend, which
     * answers with an error shown on screen, and no order is stored.
     */
    @Test
    public void anEmptyCartSaysSoAndItsOrderIsRefused() {
        logIn();
        ViewCartActivity cart = start(ViewCartActivity.class);
        // The test waits until the activity's exams list holds both seeded exams, so that Save
        // opens the order dialog.
        waitFor("exams", () -> cart.exams.size() == 2);
        assertEquals("You have no items in cart", label(cart.getWindow().getDecorView(), R.id.empty_list_text));
        assertEquals("KSH.0", label(cart.getWindow().getDecorView(), R.id.total));
        cart.findViewById(R.id.save).performClick();
        clickInDialog(R.id.confirm_button);
        waitFor("the refusal", () -> cart.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals("The order has no items", label(cart.getWindow().getDecorView(), R.id.error));
        assertTrue(backend.store.orders.isEmpty());
    }

    /**
     * The order amount is 1200 + 250 = 1450. Choosing spinner position 1 sends exam 2, the notes
     * travel as typed, and both cart items become order items.
     */
    @Test
    public void submitsAnOrderForAnExamAndShowsItUnpaid() {
        put(1, 1, 1200, "Financial Accounting");
        put(2, 3, 250, "Law of Contract");
        ViewCartActivity cart = openCart(logIn());
        waitFor("exams", () -> cart.exams.size() == 2);
        cart.findViewById(R.id.save).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) dialog.findViewById(R.id.exam_period)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.notes)).setText("Evening classes");
        clickInDialog(R.id.confirm_button);
        // A successful order empties the stored cart, so the test waits on that instead of on the
        // toast.
        waitFor("the order", () -> "[]".equals(cart()));
        assertEquals("Order request sent successfully", toast());

        backend.Store.Order order = backend.store.orders.get(0);
        assertEquals(1450, order.amount);
        assertEquals(2, order.examId);
        assertEquals("Evening classes", order.notes);
        assertEquals(2, order.items.size());
        OrdersActivity orders = next(OrdersActivity.class);
        String shown = texts(row(orders.findViewById(R.id.dynamic_list), 0));
        // The first order is numbered ORD-00001 and starts as PENDING. It is the first row of the
        // orders screen the app moves to.
        assertTrue(shown, shown.contains("ORD-00001\nPENDING\n") && shown.contains("KSH.1450"));

        // back on the cart: it is empty, and a second Submit sends no second order
        assertEquals("KSH.0", label(cart.getWindow().getDecorView(), R.id.total));
        cart.findViewById(R.id.save).performClick();
        clickInDialog(R.id.confirm_button);
        waitFor("the refusal", () -> cart.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(1, backend.store.orders.size());
    }

    /**
     * Saving is gated in three ways: no login sends the user to the login screen, no active exam
     * gives a toast, and no network shows the error. None of the three stores an order.
     */
    @Test
    public void submittingNeedsLoginAnExamAndNetwork() {
        put(1, 1, 1200, "Financial Accounting");
        // not logged in: the exams can't load, and Save goes to the login screen
        ViewCartActivity cart = start(ViewCartActivity.class);
        settle();
        // Earlier started intents are cleared so that next() finds the login screen that Save
        // opens, not an older screen.
        forgetStarted();
        cart.findViewById(R.id.save).performClick();
        next(LoginActivity.class);

        // no active exam: Save says so and sends nothing
        backend.store.seed.add("exams", new com.google.gson.JsonArray());
        cart = openCart(logIn());
        settle();
        cart.findViewById(R.id.save).performClick();
        assertEquals("No active exams for subscription at this time!", toast());

        // offline: Save shows the error and sends nothing
        goOffline();
        // The latest dialog is captured before Save. Finding the same dialog afterwards proves
        // that offline Save opened no new dialog.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        cart.findViewById(R.id.save).performClick();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.error).getVisibility());
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertTrue(backend.store.orders.isEmpty());
    }

    /**
     * Both orders are posted as the signed-in student, and the second is then marked COMPLETED.
     * The list shows the newest first, so ORD-00002 is row 0 and ORD-00001 is row 1 with its
     * amount and dates.
     */
    @Test
    public void ordersListTheStudentsOrdersAndOpenOneWithItsItems() throws Exception {
        MainActivity main = logIn();
        order(1450, 1, 1, 2, 3);
        order(4000, 3, 2);
        backend.store.orders.get(1).status = "COMPLETED";
        myAccount(main, R.id.my_orders);
        OrdersActivity orders = next(OrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.dynamic_list);
        backend.Store.Order first = backend.store.orders.get(0);
        // Each row's text joins its TextViews with line breaks, which is why the prefixes below
        // use \n.
        String newest = texts(row(list, 0)), older = texts(row(list, 1));
        assertTrue(newest, newest.startsWith("1.\nORD-00002\nCOMPLETED\n"));
        for (String field : new String[]{"ORD-00001", "PENDING", "KSH.1450", first.createdAt, first.dueDate}) {
            assertTrue(older, older.contains(field));
        }

        // The order screen names each item's type, so unit 1 shows as Unit at 1200 and lesson 3 as
        // Lesson at 250.
        row(list, 1).performClick();
        ViewOrderActivity view = next(ViewOrderActivity.class);
        RecyclerView items = view.findViewById(R.id.dynamic_list);
        // Waiting for the second item row ensures that texts() covers both items.
        row(items, 1);
        String shown = texts(view);
        assertTrue(shown, shown.contains("ORD-00001") && shown.contains("PENDING") && shown.contains(first.dueDate));
        assertTrue(shown, shown.contains("Financial Accounting\nUnit\nKSH.1200"));
        assertTrue(shown, shown.contains("Law of Contract\nLesson\nKSH.250"));
        assertFalse(shown, shown.contains("You have no order items"));

        // a pull offline stops its spinner and says so; back online, a pull loads the items and the error goes
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipeContainer);
        // Offline, a pull ends its refresh at once and shows the error. Back online, the next pull
        // reloads the list and hides the error again.
        goOffline();
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertEquals(View.VISIBLE, view.findViewById(R.id.error).getVisibility());
        goOnline();
        pull(swipe);
        waitFor("the items again", () -> !swipe.isRefreshing());
        assertEquals(View.GONE, view.findViewById(R.id.error).getVisibility());
        row(items, 1);
    }

    /**
     * The order of 3350 is section 1 at 3000 plus lesson 5 at 350, marked COMPLETED. Prices of
     * paid items show in mpesaGreen and unpaid ones in redColor, and a unit inside a paid section
     * hides its cart button.
     */
    @Test
    public void aPaidOrderShowsAsSubscribedAndInSubscriptions() throws Exception {
        logIn();
        order(3350, 3, 1, 2, 5);
        backend.store.orders.get(0).status = "COMPLETED";
        // the student opens the app again: Home's load learns what is paid
        MainActivity main = start(MainActivity.class);
        // A fresh Home load stores the paid section ids locally. The test waits until section 1 is
        // among them before it browses.
        waitFor("subscriptions", () -> new UserLocalStore(app).getSectionIds().contains(1));

        row(main.findViewById(R.id.courses), 0).performClick();
        ViewCourseActivity course = next(ViewCourseActivity.class);
        RecyclerView sections = course.findViewById(R.id.dynamic_list);
        assertEquals(app.getColor(R.color.mpesaGreen), ((TextView) row(sections, 0).findViewById(R.id.price)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.redColor), ((TextView) row(sections, 1).findViewById(R.id.price)).getCurrentTextColor());
        row(sections, 0).performClick();
        ViewSectionActivity section = next(ViewSectionActivity.class);
        View unit = row(section.findViewById(R.id.dynamic_list), 1);
        assertEquals(View.GONE, unit.findViewById(R.id.add_to_cart).getVisibility());
        assertEquals(app.getColor(R.color.mpesaGreen), ((TextView) unit.findViewById(R.id.price)).getCurrentTextColor());

        myAccount(main, R.id.my_subscriptions);
        SubscriptionsActivity subscriptions = next(SubscriptionsActivity.class);
        RecyclerView list = subscriptions.findViewById(R.id.dynamic_list);
        // The first two subscription rows are joined, since the test does not rely on their order.
        String shown = texts(row(list, 0)) + texts(row(list, 1));
        assertTrue(shown, shown.contains("CPA Foundation") && shown.contains("KSH.3000") && shown.contains("Active"));
        assertTrue(shown, shown.contains("Economics") && shown.contains("Demand and Supply") && shown.contains("KSH.350"));
    }

    /**
     * A PENDING order gives no subscriptions, so the screen shows its empty text and the adapter
     * holds zero rows.
     */
    @Test
    public void anUnpaidOrderIsNoSubscription() throws Exception {
        MainActivity main = logIn();
        order(1200, 1, 1);
        myAccount(main, R.id.my_subscriptions);
        SubscriptionsActivity subscriptions = next(SubscriptionsActivity.class);
        waitFor("the answer", () -> label(subscriptions.getWindow().getDecorView(), R.id.empty_list_text).startsWith("No subscription available"));
        assertEquals(0, ((RecyclerView) subscriptions.findViewById(R.id.dynamic_list)).getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** From Home, opens the first course and its first section, and waits for the section's units. */
    ViewSectionActivity openSection(MainActivity main) {
        // Opens the first course from Home, then that course's first section. The first unit row
        // is awaited so that callers find the list filled.
        row(main.findViewById(R.id.courses), 0).performClick();
        row(next(ViewCourseActivity.class).findViewById(R.id.dynamic_list), 0).performClick();
        ViewSectionActivity section = next(ViewSectionActivity.class);
        row(section.findViewById(R.id.dynamic_list), 0);
        return section;
    }

    /** Opens the first unit's first lesson on its second (paid) class in the player. */
    VideoPlayerActivity openPaidClass(RecyclerView units) {
        // Opens the unit screen of row 0. Child 1 of the first lesson's file list is its second
        // class, which the tests treat as paid.
        click(row(units, 0), R.id.view_unit);
        View lesson = row(next(ViewUnitActivity.class).findViewById(R.id.dynamic_list), 0);
        ((android.view.ViewGroup) lesson.findViewById(R.id.lesson_files)).getChildAt(1).performClick();
        return next(VideoPlayerActivity.class);
    }

    /**
     * Waits until the layout manager has a laid-out view at the position, then returns it, never
     * null. The one-element array lets the lambda hand the found view back. Callers also use row()
     * only to wait for a list to fill.
     */
    View row(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        View[] row = new View[1];
        waitFor("row " + position, () -> (row[0] = recycler.getLayoutManager().findViewByPosition(position)) != null);
        return row[0];
    }

    /**
     * Settling after the tap lets the toast, the cart write and the row rebinding finish before
     * anything is asserted.
     */
    void click(View row, int id) {
        row.findViewById(id).performClick();
        settle();
    }

    /**
     * Works only for ids that name a TextView inside the parent.
     */
    static String label(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The count on a screen's cart icon, null while the icon is hidden. */
    static String badge(Activity activity) {
        android.view.MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart);
        // The count is read from item_count inside the cart action's custom view.
        return item.isVisible() ? label(item.getActionView(), R.id.item_count) : null;
    }

    ViewCartActivity openCart(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getActionView().performClick();
        return next(ViewCartActivity.class);
    }

    void myAccount(MainActivity main, int id) {
        // Settling between the two taps lets the account menu appear before its item is clicked.
        main.findViewById(R.id.action_my_account).performClick();
        settle();
        main.findViewById(id).performClick();
    }

    /** Orders through the backend as the signed-in student: pairs of item type and id. */
    void order(int amount, int... typeIds) throws Exception {
        // Reads typeIds as item_type, item_id pairs. For example, order(4000, 3, 2) sends
        // order_items [{"item_type":3,"item_id":2}], with exam_id fixed at 1.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < typeIds.length; i += 2) {
            items.append(i > 0 ? "," : "").append("{\"item_type\":").append(typeIds[i]).append(",\"item_id\":").append(typeIds[i + 1]).append('}');
        }
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(backend.url() + "/api/v2/orders").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // Sends the token that logIn() stored in prefs, or an empty token if there is none.
        post.setRequestProperty("Authorization", "Bearer " + prefs().getString("token", ""));
        post.getOutputStream().write(("{\"amount\":" + amount + ",\"exam_id\":1,\"order_items\":[" + items + "]}").getBytes());
        // Reading the response code sends the request. The order counts as placed only on a 200.
        assertEquals(200, post.getResponseCode());
    }

    /** The stored cart as type:id:price entries. */
    String cart() {
        // Reads the cart back from UserLocalStore in stored order, so assertions can compare whole
        // lists such as "[1:1:1200, 3:2:4000]".
        ArrayList<String> items = new ArrayList<>();
        for (CartItem item : new UserLocalStore(app).getCartItems()) {
            items.add(item.getType() + ":" + item.getId() + ":" + item.getPrice());
        }
        return items.toString();
    }

    /**
     * Writes straight to the local store without the UI, so a screen opened afterwards starts with
     * this item already in the cart.
     */
    void put(int type, int id, int price, String name) {
        CartItem item = new CartItem();
        item.setType(type);
        item.setId(id);
        item.setPrice(price);
        item.setName(name);
        new UserLocalStore(app).storeCartItem(item);
    }
}
