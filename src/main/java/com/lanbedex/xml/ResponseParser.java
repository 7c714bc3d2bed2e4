/*
 * Turns XML responses from the service into app model objects. Each stream-reading method builds
 * its XmlPullParser with createParser, directly or through parseMenu. The readers match interned
 * tag names by reference against string literals and copy child text into model fields. Unknown
 * elements go to skipElement, which keeps the parser lined up with the end tag each reader later
 * requires. Error elements are decoded by readError into the static lastError, which createParser
 * clears and parseError() returns. Callers must therefore read it after a parse and before
 * starting the next one; some methods also turn a recorded error into a null result.
 */
package com.lanbedex.xml;

import com.lanbedex.app.model.Asset;
import com.lanbedex.app.model.Bookmarks;
import com.lanbedex.app.model.ByteRange;
import com.lanbedex.app.model.Catalog;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.ClubPlan;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.HistoryEntry;
import com.lanbedex.app.model.IntStringPair;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.app.model.MovieStream;
import com.lanbedex.app.model.Navigator;
import com.lanbedex.app.model.PlayQueue;
import com.lanbedex.app.model.ProfileList;
import com.lanbedex.app.model.Receipt;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.app.model.Wishlist;
import com.lanbedex.api.requests.UrlFactory;
import app.collect.MediaLinkSink;
import org.apache.commons.io.input.TeeInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ResponseParser {
	/**
	 * Set only by readError and cleared by createParser, so it holds the last error element seen
	 * in the current response, or null when none was seen.
	 */
	private static Resolution lastError = null;
	
	/**
	 * Finds the advertisement element with seekTag and returns null when it is absent. Otherwise
	 * it adds one Receipt per ad_item child, in document order, with each known child copied into
	 * the Receipt field it is assigned to.
	 */
	public static Catalog parseAds(InputStream inputStream,
			OutputStream outputStream) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = createParser(inputStream, null);

		// Errors seen before the advertisement element are not checked here; they stay in
		// lastError for the caller to read through parseError().
		String tag = seekTag(parser, "advertisement");
		if (tag == null) return null;

		Catalog result = new Catalog();
		parser.require(XmlPullParser.START_TAG, null, tag);
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			// intern() returns the canonical instance, which is the same object as the matching
			// string literal, so the == comparisons below match by value.
			String itemTag = parser.getName().intern();
			if ("ad_item" == itemTag) {
				Receipt item = new Receipt();
				parser.require(XmlPullParser.START_TAG, null, itemTag);
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					String fieldTag = parser.getName().intern();
					if ("adid" == fieldTag) {
						item.id = parser.nextText();
					} else if ("weight" == fieldTag) {
						// readInt yields 0 for empty text and throws NumberFormatException for
						// text that is not a plain integer.
						item.count = readInt(parser);
					} else if ("title" == fieldTag) {
						item.code = parser.nextText();
					} else if ("description" == fieldTag) {
						item.name = parser.nextText();
					} else if ("url" == fieldTag) {
						item.email = parser.nextText();
					} else if ("start_datetime" == fieldTag) {
						item.phone = parser.nextText();
					} else if ("expiration_datetime" == fieldTag) {
						item.address = parser.nextText();
					} else if ("state" == fieldTag) {
						item.zip = readInt(parser);
					} else if ("impressionCount" == fieldTag) {
						item.total = readInt(parser);
					} else if ("impressionLimit" == fieldTag) {
						item.tax = readInt(parser);
					} else if ("clickCount" == fieldTag) {
						item.shipping = readInt(parser);
					} else if ("clickLimit" == fieldTag) {
						item.discount = readInt(parser);
					} else if ("referenceID" == fieldTag) {
						item.note = parser.nextText();
					} else if ("impressionSoftLimit" == fieldTag) {
						item.quantity = readInt(parser);
					} else if ("clickSoftLimit" == fieldTag) {
						item.status = readInt(parser);
					} else if ("impressionOverSoftLimit" == fieldTag) {
						item.priority = readInt(parser);
					} else if ("clickOverSoftLimit" == fieldTag) {
						item.flags = readInt(parser);
					} else if ("ad_key_value_data" == fieldTag) {
						parser.require(XmlPullParser.START_TAG, null, fieldTag);
						// Each ad_key_value_data block starts with all three parts null, so a
						// missing key, value or data child reaches addEntry as null.
						String innerTag, key = null, value = null, data = null;
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							innerTag = parser.getName().intern();
							if ("key" == innerTag) {
								key = parser.nextText();
							} else if ("value" == innerTag) {
								value = parser.nextText();
							} else if ("data" == innerTag) {
								data = parser.nextText();
							} else {
								skipElement(parser);
							}
						}
						parser.require(XmlPullParser.END_TAG, null, fieldTag);
						// One entry is added per block, even for a block with none of the three
						// children.
						item.addEntry(key, value, data);
					} else {
						skipElement(parser);
					}
				}
				// nextTag throws on non-whitespace text, and require throws unless the loop ended
				// on this item's own end tag.
				parser.require(XmlPullParser.END_TAG, null, itemTag);
				result.items.add(item);
			} else {
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, tag);

		return result;
	}
	/**
	 * Returns the error recorded during the latest parse, or null when that response held none;
	 * the next call that creates a parser clears it.
	 */
	public static Resolution parseError() {
		return lastError;
	}
	public static Resolution parseError(InputStream inputStream)
			throws IOException, XmlPullParserException {
		Resolution error = null;
		XmlPullParser parser = createParser(inputStream, null);
		// The loop ends at the first event after a handled element that is not a start tag, so in
		// a single-root document only the root is examined. The error is therefore found only when
		// it is that root.
		for (String tag; parser.next() == XmlPullParser.START_TAG;) {
			if ("error" == (tag = parser.getName().intern())) {
				error = readError(parser);
			} else {
				skipElement(parser);
			}
		}
		return error;
	}
	private static Resolution readError(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		Resolution error = new Resolution();
		String message = parser.nextText();
		// Error text is expected as "code, message"
		int commaPos = message.indexOf(',');
		// Worked example: "404, Not found" gives commaPos 3, width 404 and label "Not found". Text
		// with no comma, or one starting with a comma, leaves both fields at their defaults.
		// Non-numeric text before the comma makes parseInt throw before lastError is set.
		if (commaPos > 0) {
			String strCode = message.substring(0, commaPos).trim();
			error.width = Integer.parseInt(strCode);
			// For "12," commaPos is 2 and length minus 1 is 2, so the label stays unset rather
			// than becoming empty.
			if (commaPos < message.length() - 1)
				error.label = message.substring(commaPos + 1, message.length())
						.trim();
		}
		// Storing the error here lets callers of methods that do not return it still read it
		// through parseError().
		lastError = error;
		return error;
	}

	/**
	 * Returns null unless the root element is menu. An error root is only recorded in lastError.
	 * When outputStream is non-null, the raw input is also copied to it.
	 */
	public static MovieCollection parseMenu(InputStream inputStream,
			OutputStream outputStream, boolean ignoreFolderWithoutVideolinks)
			throws IOException, XmlPullParserException {
		MovieCollection result = null;
		XmlPullParser parser = createParser(inputStream, outputStream);
		for (String tag; parser.next() == XmlPullParser.START_TAG;) {
			if ("menu" == (tag = parser.getName().intern())) {
				result = readMenu(parser, tag, ignoreFolderWithoutVideolinks);
			} else if ("error" == tag) {
				readError(parser);
			} else {
				skipElement(parser);
			}
		}
		return result;
	}

	/**
	 * Reads one menu-shaped element into a MovieCollection; callers pass menu, rentedmovies,
	 * wishlist or history as the tag. Each folder child is parsed by readMovie, and scalar
	 * children fill the collection fields they are assigned to.
	 */
	private static MovieCollection readMenu(XmlPullParser parser, String tag,
			boolean ignoreFolderWithoutVideolinks) throws IOException,
			XmlPullParserException {
		MovieCollection result = new MovieCollection();
		parser.require(XmlPullParser.START_TAG, null, tag);
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String childTag = parser.getName().intern();
			if ("id" == childTag) {
				result.collectionName = parser.nextText();
			} else if ("version" == childTag) {
				result.collectionId = parser.nextText();
			} else if ("title" == childTag) {
				result.collectionTitle = parser.nextText();
			} else if ("description" == childTag) {
				result.collectionImage = parser.nextText();
			} else if ("logo" == childTag) {
				result.collectionNote = parser.nextText();
			} else if ("folder" == childTag) {
				Movie movie = readMovie(parser, childTag);
				// With ignoreFolderWithoutVideolinks true, any Movie whose hasParts is false is
				// dropped. With false, every non-null Movie is kept in document order.
				if (movie != null
						&& (!ignoreFolderWithoutVideolinks || movie
								.hasParts()))
					result.addMovie(movie);
			} else {
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, tag);

		return result;
	}

	// Moves to the named element; error elements met on the way are recorded
	private static String seekTag(XmlPullParser parser, String root)
			throws IOException, XmlPullParserException {
		// The loop runs only while events are start tags or text, so it returns null at the first
		// end tag or at end of document. Because skipElement consumes whole subtrees, only
		// siblings at the current level are searched, never their descendants.
		for (int type = parser.next(); type == XmlPullParser.START_TAG
				|| type == XmlPullParser.TEXT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				String tag = parser.getName().intern();
				// The interned name returned here is the same object as root when root is a
				// literal.
				if (root == tag) return tag;
				if (tag == "error") {
					readError(parser);
				} else {
					skipElement(parser);
				}
			}
		}
		return null;
	}
	private static int readInt(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String tag;
		final int contentLen = (tag = parser.nextText()).length();
		// An empty element such as a bare self-closing tag reads as 0 instead of failing the
		// parse.
		if (contentLen <= 0) return 0;
		return Integer.parseInt(tag);
	}
	/**
	 * Gathers one videolink's children, builds a MovieStream from them, and adds it to one of the
	 * two sinks.
	 */
	private static void readVideoLink(XmlPullParser parser, String tag,
			MediaLinkSink trailerStreams, MediaLinkSink videoStreams) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, tag);
		String url = null, profileKey = null, encrypted = null, subtitles = null, linktype = null;
		int bitRate = 0;
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String fieldTag = parser.getName().intern();
			if ("link" == fieldTag) {
				url = parser.nextText();
			} else if ("name" == fieldTag) {
				subtitles = parser.nextText();
			} else if ("linktype" == fieldTag) {
				linktype = parser.nextText();
			} else if ("bitrate" == fieldTag) {
				bitRate = readInt(parser);
			} else if ("encrypted" == fieldTag) {
				encrypted = parser.nextText();
			} else if ("profileid" == fieldTag) {
				profileKey = parser.nextText();
			} else {
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, tag);
		// A link missing its url or name, or whose bitrate is absent, empty or 0, is dropped
		// without notice.
		if (url == null || bitRate == 0 || subtitles == null) return;
		// Only the exact text "true" selects the constructor that carries profileKey. Any other
		// value, or none, builds the three-argument stream.
		MovieStream stream = (encrypted != null && encrypted.equals("true"))
				? new MovieStream(url, bitRate, profileKey, subtitles)
				: new MovieStream(url, bitRate, subtitles);
		// Trailer links go to the first sink when one is given
		if (linktype != null && linktype.equals("Trailer") && trailerStreams != null) {
			// linktype must equal "Trailer" exactly, case included. When the trailer sink is null,
			// trailers fall through to videoStreams.
			trailerStreams.add(stream);
		} else {
			videoStreams.add(stream);
		}
	}
	/**
	 * Collects pairs from a movieslaunch element: each fupgr child gets key 2 and each chupgr
	 * child gets key 3, with the child's text as the value. An error element that
	 * UrlFactory.isSuccess rejects discards everything and yields null. An error it accepts is
	 * only recorded, and parsing continues.
	 */
	public static Wishlist parseUpgrades(InputStream inputStream)
			throws IOException, XmlPullParserException {
		Wishlist request = new Wishlist();
		XmlPullParser parser = createParser(inputStream, null);
		for (String tag; parser.next() == XmlPullParser.START_TAG;) {
			if ("movieslaunch" == (tag = parser.getName().intern())) {
				parser.require(XmlPullParser.START_TAG, null, tag);
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					String innerTag = parser.getName().intern();
					if ("fupgr" == innerTag) {
						IntStringPair item = new IntStringPair();
						item.key = 2;
						item.value = parser.nextText();
						request.wishItems.add(item);
					} else if ("chupgr" == innerTag) {
						IntStringPair item = new IntStringPair();
						item.key = 3;
						item.value = parser.nextText();
						request.wishItems.add(item);
					} else {
						skipElement(parser);
					}
				}
				parser.require(XmlPullParser.END_TAG, null, tag);
			} else if ("error" != tag) {
				skipElement(parser);
			} else if (!UrlFactory.isSuccess(readError(parser))) {
				request = null;
				break;
			}
		}
		return request;
	}
	public static Customer parseUser(InputStream inputStream,
			OutputStream outputStream) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = createParser(inputStream, null);

		// seekTag finds user only at the document's top level; otherwise result stays null.
		String tag = seekTag(parser, "user");
		Customer result = null;
		if (tag != null) {
			result = new Customer();
			parser.require(XmlPullParser.START_TAG, null, tag);
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String childTag = parser.getName().intern();
				if ("error" == childTag) {
					readError(parser);
				} else if ("lastname" == childTag) {
					result.firstName = parser.nextText();
				} else if ("firstname" == childTag) {
					result.lastName = parser.nextText();
				} else if ("email" == childTag) {
					result.email = parser.nextText();
				} else if ("phone" == childTag) {
					result.street = parser.nextText();
				} else if ("signup" == childTag) {
					result.city = parser.nextText();
				} else if ("subscription" == childTag) {
					result.region = parser.nextText();
				} else if ("subscriptionid" == childTag) {
					result.customerId = readInt(parser);
				} else if ("subscriptionexpire" == childTag) {
					result.accountType = readInt(parser);
				} else if ("credits" == childTag) {
					result.credits = readInt(parser);
				} else if ("payment_profile" == childTag) {
					// Setting all three to empty strings first means a payment_profile missing
					// some children leaves those fields empty, not null. A response without
					// payment_profile leaves them untouched.
					result.phoneNumber = result.postalCode = result.cardNumber = "";
					parser.require(XmlPullParser.START_TAG, null, childTag);
					String innerTag;
					while (parser.nextTag() == XmlPullParser.START_TAG) {
						innerTag = parser.getName().intern();
						if ("lastname" == innerTag) {
							result.phoneNumber = parser.nextText();
						} else if ("firstname" == innerTag) {
							result.postalCode = parser.nextText();
						} else if ("cardnumber" == innerTag) {
							result.cardNumber = parser.nextText();
						} else {
							skipElement(parser);
						}
					}
					parser.require(XmlPullParser.END_TAG, null, childTag);
				} else {
					skipElement(parser);
				}
			}
			parser.require(XmlPullParser.END_TAG, null, tag);
		}
		// A recorded error that UrlFactory.isSuccess rejects makes the method return null, whether
		// it appeared before user or inside it. Only the last recorded error counts, because
		// readError overwrites lastError.
		return (lastError == null || UrlFactory.isSuccess(lastError)) ? result
				: null;
	}

	/**
	 * Builds one Movie from a folder or three_d element. Most children are copied as text or
	 * through readInt into the field they are assigned to.
	 */
	private static Movie readMovie(XmlPullParser parser, final String rootTag)
			throws IOException, XmlPullParserException {
		Movie result = new Movie(null);
		parser.require(XmlPullParser.START_TAG, null, rootTag);
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			final String tag = parser.getName().intern();
			if ("id" == tag) {
				result.movieKey = parser.nextText();
			} else if ("title" == tag) {
				result.title = parser.nextText();
			} else if ("description" == tag) {
				result.description = parser.nextText();
			} else if ("year" == tag) {
				result.year = readInt(parser);
				// movieYear mirrors year as text, so an empty year element gives year 0 and
				// movieYear "0".
				result.movieYear = String.valueOf(result.year);
			} else if ("rating" == tag) {
				result.ageRating = parser.nextText();
			} else if ("renttime" == tag) {
				result.rentTime = readInt(parser);
			} else if ("genre" == tag) {
				result.genre = parser.nextText();
			} else if ("length" == tag) {
				result.length = readInt(parser);
			} else if ("logo" == tag) {
				result.logo = parser.nextText();
			} else if ("actors" == tag) {
				result.actors = parser.nextText();
			} else if ("rentprice" == tag) {
				result.movieGenre = parser.nextText();
			} else if ("rentprice_alc" == tag) {
				result.rentPriceAlc = parser.nextText();
			} else if ("rentprice_club" == tag) {
				result.rentPriceClub = parser.nextText();
			} else if ("club_savings" == tag) {
				result.clubSavings = parser.nextText();
			} else if ("rentcredits" == tag) {
				result.price = readInt(parser);
			} else if ("delaydays" == tag) {
				result.delayDays = readInt(parser);
			} else if ("club" == tag) {
				result.club = readInt(parser);
			} else if ("alc" == tag) {
				result.alc = readInt(parser);
			} else if ("can_watch" == tag) {
				result.canWatch = readInt(parser);
			} else if ("can_buy" == tag) {
				result.canBuy = readInt(parser);
			} else if ("purchasedate" == tag) {
				result.purchaseDate = parser.nextText();
			} else if ("purchasetype" == tag) {
				result.purchaseType = parser.nextText();
			} else if ("expiration" == tag) {
				result.expiration = parser.nextText();
			} else if ("offset_movie" == tag) {
				String value = parser.nextText();
				long octets;
				final int dot = value.indexOf('.');
				// Only the integer part is kept: "1234.56" gives 1234, ".5" gives 0 and "1234"
				// gives 1234. An empty value, or other characters before the dot, make parseLong
				// throw NumberFormatException.
				if (dot >= 0) {
					octets = (dot == 0) ? 0 : Long.parseLong(value.substring(0,
							dot));
				} else {
					octets = Long.parseLong(value);
				}
				result.offset = octets;
			} else if ("content" == tag) {
				// Inside content, chapter children become Asset entries, and direct videolink
				// children become the movie's own streams.
				parser.require(XmlPullParser.START_TAG, null, tag);
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					final String innerTag = parser.getName().intern();
					if ("chapter" == innerTag) {
						Asset item = new Asset();
						parser.require(XmlPullParser.START_TAG, null,
								innerTag);
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							final String itemTag = parser.getName().intern();
							if ("id" == itemTag) {
								item.assetId = parser.nextText();
							} else if ("title" == itemTag) {
								item.assetTitle = parser.nextText();
							} else if ("logo" == itemTag) {
								item.logo = parser.nextText();
							} else if ("offset" == itemTag) {
								item.offset = parser.nextText();
							} else if ("chaptertype" == itemTag) {
								item.chapterType = parser.nextText();
							} else if ("chapternumber" == itemTag) {
								item.chapterNumber = readInt(parser);
							} else if ("videolink" == itemTag) {
								// With no first sink, every chapter link, trailer or not, goes to
								// the chapter's videoStreams.
								readVideoLink(parser, itemTag, null,
										item.videoStreams);
							} else {
								skipElement(parser);
							}
						}
						parser.require(XmlPullParser.END_TAG, null,
								innerTag);

						// A chapter is kept only when it has a title and its chapterType is not
						// "Trailer". A dropped chapter discards its parsed video links with it.
						if (item.assetTitle != null
								&& !"Trailer".equals(item.chapterType))
							result.chapters.add(item);
					} else if ("videolink" == innerTag) {
						// At this level, trailer links are split into trailerStreams and every
						// other link goes to videoStreams.
						readVideoLink(parser, innerTag, result.trailerStreams,
								result.videoStreams);
					} else {
						skipElement(parser);
					}
				}
				parser.require(XmlPullParser.END_TAG, null, tag);
			} else if ("error" == tag) {
				// An error inside a movie is recorded in lastError while the rest of the movie
				// keeps parsing.
				readError(parser);
			} else if ("three_d" == tag) {
				// 3D version of the movie, laid out like the movie itself
				result.parent = readMovie(parser, tag);
			} else if ("is_three_d" == tag) {
				// Only the integer 1 sets isThreeD. Zero, any other number or an empty element
				// gives false, and non-numeric text throws.
				result.isThreeD = (readInt(parser) == 1);
			} else {
				skipElement(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, null, rootTag);
		return result;
	}

	/**
	 * Parses a menu response with no copying and no folder filtering. Returns its first movie, or
	 * null when there is no menu or the menu has no movies.
	 */
	public static Movie parseFirstMovie(InputStream inputStream,
			OutputStream outputStream) throws IOException,
			XmlPullParserException {
		MovieCollection movies = parseMenu(inputStream, null, false);
		return (movies == null || movies.size() <= 0) ? null : movies
				.getMovie(0);
	}

	/**
	 * Returns a ProfileList with one ByteRange per credit child of a credits root. Returns null
	 * when there is no credits element or when an error element is met.
	 */
	public static ProfileList parseCredits(InputStream inputStream)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = createParser(inputStream, null);
		ProfileList result = null;
		for (String tag; parser.next() == XmlPullParser.START_TAG;) {
			if ("credits" == (tag = parser.getName().intern())) {
				result = new ProfileList();
				parser.require(XmlPullParser.START_TAG, null, tag);
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					String creditTag = parser.getName().intern();
					if ("credit" == creditTag) {
						parser.require(XmlPullParser.START_TAG, null, creditTag);
						// id maps to start, amount to end and cost to label. Absent integers keep
						// the ByteRange defaults.
						ByteRange credits = new ByteRange();
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							String fieldTag = parser.getName().intern();
							if ("id" == fieldTag) {
								credits.start = readInt(parser);
							} else if ("amount" == fieldTag) {
								credits.end = readInt(parser);
							} else if ("cost" == fieldTag) {
								credits.label = parser.nextText();
							} else {
								skipElement(parser);
							}
						}
						parser.require(XmlPullParser.END_TAG, null, creditTag);
						result.add(credits);
					} else {
						skipElement(parser);
					}
				}
				parser.require(XmlPullParser.END_TAG, null, tag);
			} else if ("error" == tag) {
				readError(parser);
				// An error element discards any credits read so far and stops the loop, so the
				// method returns null.
				result = null;
				break;
			} else {
				skipElement(parser);
			}
		}
		return result;
	}
	/**
	 * Consumes events from the current start tag through its matching end tag. This leaves the
	 * parser on that end tag, so the caller's next nextTag call moves on to the following sibling.
	 */
	private static void skipElement(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, null);
		// Names are compared by reference
		final int tagDepth = parser.getDepth();
		final String tagName = parser.getName();
		// Nested elements with the same name close at a deeper depth, so the depth check keeps
		// them from ending the skip early.
		while (parser.next() != XmlPullParser.END_TAG
				|| parser.getName() != tagName
				|| parser.getDepth() != tagDepth) {
		}
	}

	public static Checkout parseMyMovies(InputStream inputStream,
			OutputStream outputStream) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = createParser(inputStream, null);

		String tag = seekTag(parser, "mymovies");
		// A response without "mymovies" (an error reply) yields null.
		Checkout result = new Checkout();
		// Text children fill the fields they are assigned to. rentedmovies and wishlist are read
		// by readMenu without folder filtering, and a repeated element replaces the earlier
		// catalog.
		if (tag != null) {
			parser.require(XmlPullParser.START_TAG, null, tag);
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String childTag = parser.getName().intern();
				if ("version" == childTag) {
					result.cartId = parser.nextText();
				} else if ("title" == childTag) {
					result.userName = parser.nextText();
				} else if ("description" == childTag) {
					result.userEmail = parser.nextText();
				} else if ("logo" == childTag) {
					result.userToken = parser.nextText();
				} else if ("rentedmovies" == childTag) {
					result.primaryCatalog = readMenu(parser, childTag, false);
				} else if ("wishlist" == childTag) {
					result.secondaryCatalog = readMenu(parser, childTag, false);
				} else {
					skipElement(parser);
				}
			}
			parser.require(XmlPullParser.END_TAG, null, tag);
		}
		return tag != null ? result : null;
	}

	/**
	 * Returns null without a top-level subscriptions element. Otherwise the Navigator's history
	 * list gets one ClubPlan per subscription child, in document order.
	 */
	public static Navigator parseSubscriptions(InputStream inputStream,
			OutputStream outputStream) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = createParser(inputStream, null);

		String tag = seekTag(parser, "subscriptions");
		Navigator result = null;
		if (tag != null) {
			result = new Navigator();
			parser.require(XmlPullParser.START_TAG, null, tag);
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String planTag = parser.getName().intern();
				if ("subscription" == planTag) {
					parser.require(XmlPullParser.START_TAG, null, planTag);
					ClubPlan item = new ClubPlan();
					while (parser.nextTag() == XmlPullParser.START_TAG) {
						String fieldTag = parser.getName().intern();
						if ("id" == fieldTag) {
							// Only id is parsed as an integer; credits, cost and the other fields
							// stay as raw text.
							item.planId = readInt(parser);
						} else if ("name" == fieldTag) {
							item.planName = parser.nextText();
						} else if ("credits" == fieldTag) {
							item.credits = parser.nextText();
						} else if ("cost" == fieldTag) {
							item.price = parser.nextText();
						} else if ("plan_change_prompt" == fieldTag) {
							item.period = parser.nextText();
						} else {
							skipElement(parser);
						}
					}
					parser.require(XmlPullParser.END_TAG, null, planTag);
					result.history.add(item);
				} else {
					skipElement(parser);
				}
			}
			parser.require(XmlPullParser.END_TAG, null, tag);
		}
		return result;
	}

	/**
	 * Returns null without a top-level history element. Otherwise each transaction becomes a
	 * HistoryEntry with all four fields kept as text, enqueued in document order.
	 */
	public static PlayQueue parseHistory(InputStream inputStream,
			OutputStream outputStream) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = createParser(inputStream, null);

		String tag = seekTag(parser, "history");
		PlayQueue result = null;
		if (tag != null) {
			result = new PlayQueue();
			parser.require(XmlPullParser.START_TAG, null, tag);
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String entryTag = parser.getName().intern();
				if ("transaction" == entryTag) {
					HistoryEntry item = new HistoryEntry();
					parser.require(XmlPullParser.START_TAG, null, entryTag);
					while (parser.nextTag() == XmlPullParser.START_TAG) {
						String fieldTag = parser.getName().intern();
						if ("transactionid" == fieldTag) {
							item.transactionId = parser.nextText();
						} else if ("date" == fieldTag) {
							item.date = parser.nextText();
						} else if ("credits" == fieldTag) {
							item.credits = parser.nextText();
						} else if ("cost" == fieldTag) {
							item.cost = parser.nextText();
						} else {
							skipElement(parser);
						}
					}
					parser.require(XmlPullParser.END_TAG, null, entryTag);
					result.enqueue(item);
				} else {
					skipElement(parser);
				}
			}
			parser.require(XmlPullParser.END_TAG, null, tag);
		}
		return result;
	}

	/**
	 * Returns null when mymovies is absent. Returns an empty collection when mymovies has no
	 * history child. Otherwise it returns history read as a menu.
	 */
	public static MovieCollection parseMyMoviesWithHistory(
			InputStream inputStream, OutputStream outputStream)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = createParser(inputStream, null);

		String tag = seekTag(parser, "mymovies");
		MovieCollection result = null;
		if (tag != null) {
			result = new MovieCollection();
			parser.require(XmlPullParser.START_TAG, null, tag);
			// This second seekTag starts inside mymovies, so it scans only mymovies' children and
			// returns null at its end tag. A found history element replaces the empty collection
			// made above.
			if ((tag = seekTag(parser, "history")) != null) {
				result = readMenu(parser, tag, false);
			}
		}
		return result;
	}

	/**
	 * Starts with an empty Bookmarks, so a response with neither menu nor error still yields a
	 * non-null, empty result. An error element yields null instead.
	 */
	public static Bookmarks parseMenuWithFolders(InputStream inputStream,
			OutputStream outputStream) throws IOException,
			XmlPullParserException {
		Bookmarks result = new Bookmarks();
		XmlPullParser parser = createParser(inputStream, null);
		for (String tag; parser.next() == XmlPullParser.START_TAG;) {
			if ("menu" == (tag = parser.getName().intern())) {
				parser.require(XmlPullParser.START_TAG, null, tag);
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					String childTag = parser.getName().intern();
					if ("version" == childTag) {
						result.bookmarkTitle = parser.nextText();
					} else if ("title" == childTag) {
						result.bookmarkUrl = parser.nextText();
					} else if ("description" == childTag) {
						result.bookmarkNote = parser.nextText();
					} else if ("logo" == childTag) {
						result.bookmarkDate = parser.nextText();
					} else if ("folder" == childTag) {
						parser.require(XmlPullParser.START_TAG, null, childTag);
						// Each folder adds one mark through addMark, passing null for any missing
						// id, title or description. Its other children, such as video links, are
						// skipped.
						String innerTag, id = null, title = null, description = null;
						while (parser.nextTag() == XmlPullParser.START_TAG) {
							innerTag = parser.getName().intern();
							if ("id" == innerTag) {
								id = parser.nextText();
							} else if ("title" == innerTag) {
								title = parser.nextText();
							} else if ("description" == innerTag) {
								description = parser.nextText();
							} else {
								skipElement(parser);
							}
						}
						parser.require(XmlPullParser.END_TAG, null, childTag);
						result.addMark(id, title, description);
					} else {
						skipElement(parser);
					}
				}
				parser.require(XmlPullParser.END_TAG, null, tag);
			} else if ("error" == tag) {
				readError(parser);
				result = null;
				break;
			} else {
				skipElement(parser);
			}
		}
		return result;
	}
	/**
	 * Creates a new factory on every call, with namespace processing and validation turned off so
	 * tag names are matched exactly as written.
	 */
	private static XmlPullParser createParser(InputStream inputStream,
			OutputStream outputStream) throws XmlPullParserException {
		final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
				.newInstance();
		xmlPullParserFactory.setNamespaceAware(false);
		xmlPullParserFactory.setValidating(false);
		// Forget the error of the previous response
		lastError = null;
		XmlPullParser parser = xmlPullParserFactory.newPullParser();
		if (outputStream != null) {
			// TeeInputStream writes every byte the parser pulls from inputStream to outputStream
			// as well. The null encoding lets the parser detect the encoding from the stream
			// itself.
			parser.setInput(new TeeInputStream(inputStream, outputStream), null);
		} else {
			parser.setInput(inputStream, null);
		}
		return parser;
	}
}
