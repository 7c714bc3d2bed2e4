/*
 * Builds the My Account menu in the constructor from the wifi_streaming_only, billing and
 * enable_companion settings. When club features are off it then drops Change Club Plan and keeps
 * the visible length in menuCount. Row 0 is an account summary and later rows show menu names.
 * Selection acts on each entry's value, not on its row index. start and resume request user info
 * and the MDN. Messages 62 and 69 resize and unlock the list, 93 updates the cached summary title,
 * and 78 reruns the club plan change.
 */
package com.lanbedex.controller;

import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.api.requests.SubscriptionDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.ViewState;
import com.lanbedex.app.listener.MovieDetailState;
import com.lanbedex.app.listener.ValueListener;
import com.lanbedex.app.model.Customer;
import com.lanbedex.message.Message2;
import com.lanbedex.subscription.passcode.SubscriptionController;
import com.lanbedex.util.MessageProvider;

public final class MyAccountController extends FolderMovieListController
{

    /**
     * Every array starts with an entry of value 0 that stands for the summary row; after a
     * removal, slots from menuCount onward are never shown.
     */
    private StringIntPair[] menuItems;
    private final int menuCount;
    /**
     * The summary row's state, kept so message 93 can rewrite its title in place; stays null until
     * row 0 is first bound.
     */
    private MovieDetailState accountItem;

    public MyAccountController()
    {
        super(null, "My Account");
        // When wifi_streaming_only is true, the lists leave out the Application Settings entry
        // (value 1).
        boolean wifiEnabled = AppProperties.getInstance().getBoolean("wifi_streaming_only", 
                false);

        // Add menu items.
        if (wifiEnabled) 
        {
            
            // With billing enabled, the email, password, payment and Sign Out entries are left
            // out, and Companion Devices is added only when enable_companion is set.
            if (app.isBillingEnabled())
            {
                if (AppProperties.getInstance().getBoolean("enable_companion", false))
                {
                    menuItems = new StringIntPair[] { 
                            new StringIntPair("", 0),
                            new StringIntPair("Account History", 2),
                            new StringIntPair("Companion Devices", 8),
                            new StringIntPair("Change Club Plan", 6) 
                    };
                }
                else
                {
                    menuItems = new StringIntPair[] { 
                            new StringIntPair("", 0),
                            new StringIntPair("Account History", 2),
                            new StringIntPair("Change Club Plan", 6) 
                    };
                }
            }
            else
            {
                menuItems = new StringIntPair[] { 
                        new StringIntPair("", 0),
                        new StringIntPair("Account History", 2),
                        new StringIntPair("Change Email Address", 3),
                        new StringIntPair("Change Password", 4),
                        new StringIntPair("Change Payment Method", 5),
                        new StringIntPair("Change Club Plan", 6), 
                        new StringIntPair("Sign Out", 7)
                };
            }                           
        }
        else
        {
            if (app.isBillingEnabled())
            {
                if (AppProperties.getInstance().getBoolean("enable_companion", false))
                {
                    menuItems = new StringIntPair[] { 
                            new StringIntPair("", 0),
                            new StringIntPair("Application Settings", 1),
                            new StringIntPair("Companion Devices", 8),
                            new StringIntPair("Account History", 2), 
                            new StringIntPair("Change Club Plan", 6)
                    };
                }
                else
                {
                    menuItems = new StringIntPair[] { 
                            new StringIntPair("", 0),
                            new StringIntPair("Application Settings", 1),
                            new StringIntPair("Account History", 2), 
                            new StringIntPair("Change Club Plan", 6)
                    };
                }
            }
            else
            {
                menuItems = new StringIntPair[] { 
                        new StringIntPair("", 0),
                        new StringIntPair("Application Settings", 1),
                        new StringIntPair("Account History", 2),
                        new StringIntPair("Change Email Address", 3),
                        new StringIntPair("Change Password", 4),
                        new StringIntPair("Change Payment Method", 5),
                        new StringIntPair("Change Club Plan", 6), 
                        new StringIntPair("Sign Out", 7)
                };
            }
        }
        // Drop the Change Club Plan entry when account functionality is
        // not supported.
        int itemCount = menuItems.length;

        // Removes the first entry with value 6 by shifting later entries left. For the 8-entry
        // list, Sign Out moves from slot 7 to 6 and itemCount drops to 7. The stale copy left in
        // slot 7 is beyond menuCount.
        if (app.isClubFeatures() == false)
        {
            boolean slotRemoved = false;

            for (int idx = 0; idx < itemCount; ++idx)
            {
                if (slotRemoved == false)
                {
                    if (menuItems[idx].value == 6)
                    {
                        slotRemoved = true;
                    }
                }
                else
                {
                    menuItems[idx - 1] = menuItems[idx];
                }
            }

            if (slotRemoved)
            {
                --itemCount;
            }
        }

        menuCount = itemCount;
    }

    private void requestAccountInfo()
    {
        // Sends the user info request with request type 69, then asks for the MDN; start and
        // resume both call this, so each return to the screen refreshes the data.
        showInfo(
                UrlFactory.userInfoUrl(),
                new SubscriptionDataHandler(null, 69), false);

        SubscriptionController.requestMdn(this);
    }

    private void refreshMenu()
    {
        // Sizing to menuCount hides any stale slot left after the removal; setLocked(false)
        // unlocks the list once a reply arrives.
        ValueListener list = (ValueListener) view;
        list.setListPosition(menuCount);
        list.setLocked(false);
        list.refresh();
    }

    @Override
    public void start()
    {
        super.start();
        Message2.addListener(this);
        requestAccountInfo();
    }

    private void handleClubPlanChange()
    {
        String cobrand = AppProperties.getInstance().getRequired("cobrand");

        // For "ATT", sign-in is required first, and 78 is the message passed to requireSignIn,
        // which handleMessage turns back into this method. For other cobrands, a customer with a
        // card goes to the plan change and anyone else to plan selection.
        if (cobrand != null && "ATT".equals(cobrand))
        {
            if (requireSignIn(1, 78, true))
            {
                app.showChangeClubPlan();
            }
        }
        else
        {
            Customer customer = Customer.getInstance();

            if (customer != null && customer.hasCard())
            {
                app.showChangeClubPlan();
            }
            else
            {
                app.showSelectClubPlan();
            }
        }
    }

    @Override
    public void selectItem(ProgressView view, int prevIndex, int newIndex)
    {
        // Switching on the entry's value keeps each action correct even though the row order
        // differs between the menu variants.
        switch (menuItems[newIndex].value)
        {
            case 1:
                app.showWifiSettings();
                break;

            case 2:
                app.showAccountHistory();
                break;

            case 3:
                app.showSignInAfterResume();
                break;

            case 4:
                app.showSignInAfterStop();
                break;

            case 5:
                app.showChangeCreditCard();
                break;

            case 6:
                // When MDN billing is not required, the Change Club Plan entry opens companion
                // setup instead.
                if (SubscriptionController.requiresMdnBilling())
                {
                    handleClubPlanChange();
                }
                else
                {
                    app.showCompanionSetup(null, false, 
                            true);
                }

                break;

            case 7:
                // Sign-out sends the request, clears the session, keeps only the email, clears the
                // tracker and then broadcasts message 54.
                showInfo(UrlFactory.signOutUrl(), new BaseMoviesDataHandler(),
                        false);
                app.clearSession();
                
                // Store the email without a password and clear the
                // session store.
                app.saveCredentials(app.getUserEmail(), null);
                app.getTracker().clear();
                
                Message2.broadcast(54);
                dismissLoading();
                break;

            case 8:
                app.showFullDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void selectItemWithState(ProgressView view, int index,
            ViewState state)
    {
        // Any index above 0 is a plain menu row with only a title; index 0 is the account summary.
        if (index > 0)
        {
            MovieDetailState itemState = (MovieDetailState) state;
            itemState.title = menuItems[index].name;
            itemState.subtitle = null;
            itemState.director = null;
        }
        else
        {
            MessageProvider msgProvider = PlatformRegistry.getPlatform().getSettings();
            Customer currentCustomer = Customer.getInstance();
            accountItem = (MovieDetailState) state;

            if (app.isBillingEnabled())
            {
                accountItem.title = app.formatMessage(
                        this, false);
            }
            else
            {
                accountItem.title = msgProvider.getFormattedString("Email: %s",
                        app.getUserEmail());
            }

            // With no current customer, the summary reads "Membership: None" and "Credits: 0".
            String region = currentCustomer != null ? currentCustomer.region
                    : "None";
            int credits = currentCustomer != null ? currentCustomer.credits : 0;
            accountItem.subtitle = msgProvider.getFormattedString(
                    "Membership: %s", region);
            accountItem.director = msgProvider.getFormattedString(
                    "Credits: %d", new Integer(credits));
        }
    }

    @Override
    public void handleMessage(Message2 msg)
    {
        switch (msg.what)
        {
            case 62:
            case 69:
                refreshMenu();
                break;

            case 78:
                // Proceed with the club plan change.

                handleClubPlanChange();
                break;

            case 93:
                // Update and refresh cached account item if present.

                if (accountItem != null)
                {
                    accountItem.title = app.formatMessage(this,
                            false);
                }

                refreshMenu();
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        requestAccountInfo();
    }

    @Override
    public void detach()
    {
        // Stops listening before the base detach; the listener was added in start.
        Message2.removeListener(this);
        super.detach();
    }

    @Override
    protected boolean isAccountVisible()
    {
        return false;
    }
}
