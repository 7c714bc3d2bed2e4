/*
 * Joins an explicit activity Intent with no-op implementations of the playback, catalog, profile,
 * session, form and other listener and source interfaces of the base app. Setters and event
 * callbacks discard their arguments and the class declares no fields, so nothing passed in can be
 * read back. The only methods with an effect, addFlags and withFlags, change the Intent's own
 * flags and return the same object.
 */
package com.lanbedex.android.moviesClub;

import android.content.Intent;

import com.lanbedex.android.clientapi.activity.BaseActivity;
import com.lanbedex.android.clientapi.activity.BaseIntent;
import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.listener.ActionListener;
import com.lanbedex.app.listener.CatalogListener;
import com.lanbedex.app.listener.CreditCardFormView;
import com.lanbedex.app.listener.DetailListener;
import com.lanbedex.app.listener.InfoSource;
import com.lanbedex.app.listener.MessageListener;
import com.lanbedex.app.listener.NetworkListener;
import com.lanbedex.app.listener.OptionListener;
import com.lanbedex.app.listener.PlaybackListener;
import com.lanbedex.app.listener.PlayerListener;
import com.lanbedex.app.club.view.JoinClubInfo;
import com.lanbedex.app.listener.ProfileListener;
import com.lanbedex.app.listener.ProfileSource;
import com.lanbedex.app.listener.ScreenListener;
import com.lanbedex.app.listener.SeekListener;
import com.lanbedex.app.listener.SessionListener;
import com.lanbedex.app.listener.TextSource;
import com.lanbedex.app.listener.HtmlPageListener;
import com.lanbedex.app.listener.ToggleListener;
import com.lanbedex.app.model.Movie;

/**
 * An explicit Intent for one activity class that also implements every view interface the base app
 * asks for. Each open* method in AndroidMoviesClubApp can return this one object as whatever view
 * type its signature declares. showScreen later casts it back, adds the presenter key extra and
 * starts it. The view callbacks here do nothing and the getters return fixed values, so nothing
 * should read state back from this object.
 */
class BaseMovieIntent extends BaseIntent implements PlaybackListener,
		HtmlPageListener, ProfileListener, MessageListener, TextSource,
		ToggleListener, ScreenListener, PlayerListener, SeekListener,
		InfoSource, ActionListener, OptionListener, DetailListener,
		CatalogListener, SessionListener, NetworkListener, ProfileSource,
		CreditCardFormView, ProgressView {
	/**
	 * The activity only serves as the Context that resolves the target's package. clazz is a raw
	 * Class, so any class compiles here.
	 */
	public BaseMovieIntent(BaseActivity activity, Class clazz) {
		// Intent(Context, Class) sets the component to clazz, which makes the intent explicit.
		super(activity, clazz);
	}
	
	/** {@inheritDoc} */
	@Override
	public final void setHost(String host) {
	}

	/** {@inheritDoc} */
	@Override
	public final void showError(String error) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setActive(boolean active) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setProtocol(String protocol) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setHint(String hint) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onProfileChanged(JoinClubInfo profileInfo) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setPort(String port) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setValueAt(Object item, int position) {
	}

	/** {@inheritDoc} */
	public final void detach() {
	}

	/** {@inheritDoc} */
	@Override
	public final void refreshCatalog() {
	}

	/** {@inheritDoc} */
	@Override
	public final void setConfirmEnabled(boolean show) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setSessionIndex(int index) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setMuted(boolean muted) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onItemChanged(Object item) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogRuntime(String runtime) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setSessionRange(int range, int altRange) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setStatus(String status) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setAudioTrack(String trackId) {
	}

	/** {@inheritDoc} */
	public final void reset() {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogEnabled(boolean enabled) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setSubtitleLanguage(String language) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogVisible(boolean show) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogSubtitle(String subtitle) {
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isTermsAccepted() {
		// isTermsAccepted and isEmailOptIn both report true at once. Callers polling them here get no real
		// player state.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final void showSignIn() {
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isEmailOptIn() {
		// A caller that branches on this flag therefore always takes the opted-in path.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final void showChangeEmail() {
	}

	/** {@inheritDoc} */
	@Override
	public final void setOptionVisible(boolean show) {
	}

	/** {@inheritDoc} */
	@Override
	public final String getOldPassword() {
		// The getters of this class return null for strings and 0 for numbers, so code reading
		// them must handle those values.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogDirector(String director) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onCatalogEntry(String title, String image, String name) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onToggle(boolean active) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogLoaded(boolean complete) {
	}

	/** {@inheritDoc} */
	public final void hide() {
	}

	/** {@inheritDoc} */
	@Override
	public final void onSessionStart(long session) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setLocked(boolean locked) {
	}

	/** {@inheritDoc} */
	@Override
	public final int getSessionIndex() {
		// setSessionIndex stores nothing, so setSessionIndex(3) followed by getSessionIndex()
		// still yields 0, the first position.
		return 0;
	}

	/** {@inheritDoc} */
	public final void close() {
	}

	/** {@inheritDoc} */
	@Override
	public final void setEmail(String email) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setLanguage(String language) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setQuality(String quality) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setPassword(String password) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setLabel(String label) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setProfileLabel(String label) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onMovieChanged(Movie movie) {
	}

	/** {@inheritDoc} */
	@Override
	public final String getRating() {
		// Nothing in this class records a rating, so this is null before and after any other call.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void onCatalogName(String catalog) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setShuffle(boolean shuffle) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogYear(String year) {
	}

	/** {@inheritDoc} */
	public final String getHint() {
		// setHint drops its argument, so getHint after setHint("x") still returns null. This
		// getter has no @Override, so the compiler does not check it against an interface method.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogGenre(String genre) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogCast(String cast) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setSeekPosition(int position) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setSessionActive(boolean active) {
	}

	/** {@inheritDoc} */
	public final String getLabel() {
		// setLabel and setProfileLabel keep nothing, so the label read back here is always null.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void showRegister() {
	}

	/** {@inheritDoc} */
	@Override
	public final void showWarning(String warning) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setSmallPrint(String smallPrint) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogFocused(boolean focused) {
	}

	/** {@inheritDoc} */
	public final String getSelection() {
		// No selection is ever recorded, because onCatalogSelection and setCatalogSelected discard
		// theirs.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void setPath(String path) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setRepeat(boolean repeat) {
	}

	/** {@inheritDoc} */
	public final int getPort() {
		// setPort takes a String and drops it while this getter returns an int, so setPort("8080")
		// still leaves getPort() at 0.
		return 0;
	}

	/** {@inheritDoc} */
	public final int getCount() {
		// A loop bounded by getCount() runs zero times, since the count is always 0.
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public final void setEnabled(boolean enabled) {
	}

	/** {@inheritDoc} */
	@Override
	public final Object getSessionData() {
		// Session events such as onSessionStart leave no data behind, so this is null even between
		// a start and an end.
		return null;
	}

	/** {@inheritDoc} */
	public final void setValue(String value) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onCatalogIndex(int catalog) {
	}

	/** {@inheritDoc} */
	public final String getTrack() {
		// setAudioTrack discards its track id, so the track read back is null.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogImage(String image) {
	}

	/** {@inheritDoc} */
	public final void onCatalogSelection(String catalogId) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onAction(int action) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setSeekRange(int range) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setDetail(String info) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogSelected(boolean selected) {
	}

	/** {@inheritDoc} */
	@Override
	public final int getSessionCount() {
		// setSessionRange stores nothing, so the count stays 0 whatever range was given.
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public final String getName() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void setFullscreen(boolean fullscreen) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onSessionEnd(long session) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setState(int bit, boolean on) {
	}

	/** {@inheritDoc} */
	public final void setRange(int start, int end) {
	}

	/** {@inheritDoc} */
	public final void setHighlighted(boolean highlighted) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogStudio(String image) {
	}

	/** {@inheritDoc} */
	@Override
	public final String getConfirmPassword() {
		// getPassword also returns null, so comparing the two with equals on the first throws
		// NullPointerException, while a null-tolerant comparison such as Objects.equals finds them
		// equal.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getProfileName() {
		// setProfileLabel does not feed this, so the profile name is always null.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void onActionWith(int id, ListController target) {
	}

	/** {@inheritDoc} */
	@Override
	public final void showChangePassword() {
	}

	/** {@inheritDoc} */
	public final void displayMessage(String subject, String message) {
	}

	/** {@inheritDoc} */
	@Override
	public Intent addFlags(int flags) {
		// Returns this, but the declared type stays Intent. showScreen therefore uses withFlags to
		// keep the subclass type.
		super.addFlags(flags);
		// This is the only non-final method of the class, so a subclass may override it.
		return this;
	}

	/** {@inheritDoc} */
	@Override
    public final String getCode() {
    	// Nothing sets a code on this object, so getCode is always null.
    	return null;
    }
	
	/** {@inheritDoc} */
	@Override
    public final String getEmail() {
    	// setEmail drops its argument, so getEmail reads null even right after it; showChangeEmail
    	// has no effect either.
    	return null;
    }
	
	/** {@inheritDoc} */
    public final String getTitle2() {
    	return null;
    }

	/** {@inheritDoc} */
	public final String getGenre() {
		// Each catalog getter pairs with a setter that drops its value: setCatalogGenre("Drama")
		// followed by getGenre() gives null, and the same holds for director, cast, year, runtime
		// and image below.
		return null;
	}

	/** {@inheritDoc} */
	public final String getDirector() {
		return null;
	}

	/** {@inheritDoc} */
	public final String getCast() {
		return null;
	}

	/** {@inheritDoc} */
	public final String getYear() {
		return null;
	}

	/** {@inheritDoc} */
	public final String getRuntime() {
		return null;
	}

	/** {@inheritDoc} */
	public final String getImage() {
		// setCatalogImage and setCatalogStudio both discard their strings, so no image can be read
		// here.
		return null;
	}

	/**
	 * Same as addFlags, but typed as this class so the result can be passed on without a cast,
	 * e.g. withFlags(Intent.FLAG_ACTIVITY_NEW_TASK) in showScreen. Flags are OR-ed into the
	 * existing ones, not replaced.
	 */
	public final BaseMovieIntent withFlags(int flags) {
		// Calls Intent's addFlags through super, so an override of addFlags, here or in a
		// subclass, is skipped on this path.
		super.addFlags(flags);
		// Returns this object, not a copy, so the flags show through every reference to it. Calls
		// can be chained: withFlags(a).withFlags(b) sets a | b.
		return this;
	}

	/** {@inheritDoc} */
	public final void onSignIn(String clientId) {
	}

	/** {@inheritDoc} */
	@Override
	public final String getPassword() {
		// setPassword stores nothing, so this null does not depend on earlier calls.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getText() {
		// A text source read from this object yields null, not an empty string.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final void showForgotPassword(boolean loading) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setCatalogTitle(String title) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onPosition(int position) {
	}

	/** {@inheritDoc} */
	@Override
	public final void setPageUrl(String url) {
	}

	/** {@inheritDoc} */
	@Override
	public final void showForm() {
	}

	/** {@inheritDoc} */
	@Override
	public final void showPlanSection() {
	}

	/** {@inheritDoc} */
	@Override
	public final void showMovieInfo() {
	}

	/** {@inheritDoc} */
	@Override
	public final void hidePlanRadioD() {
	}

	/** {@inheritDoc} */
	@Override
	public final void setFirstAndLastName(String firstName, String lastName) {
	}

	/** {@inheritDoc} */
	@Override
	public final String getFirstName() {
		// setFirstAndLastName discards both names, so getFirstName and getLastName return null
		// after it.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getLastName() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getCardType() {
		// This class has no setters for the card fields, so a form read from it returns null for
		// every one of them.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getCardNumber() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getExpireMonth() {
		// Integer.parseInt(null) throws NumberFormatException, so parsing the expiry month or year
		// from this object fails rather than giving 0.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getExpireYear() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getSecurityCode() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getCountry() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final String getZipCode() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public final int getSelectedPlan() {
		// getSelectedPlan and getPlanSelection both report plan 0, and showPlanSection and
		// hidePlanRadioD change nothing that could alter that.
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public final int getPlanSelection() {
		// 0 comes back whatever was chosen, so a caller that treats 0 as the first plan always
		// picks it.
		return 0;
	}
}
