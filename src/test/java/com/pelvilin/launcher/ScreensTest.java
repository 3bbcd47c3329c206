/*
 * Checks the screens opened from MainActivity's buttons. These are the WebView pages for the
 * community, donation and Telegram buttons, and the news and FAQ lists built from the served JSON,
 * including their empty and failed loads.
 */
package com.pelvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import device.HomeScreen;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The screens that MainActivity's community, news and FAQ buttons open. */
public class ScreensTest extends ApiTest {

    /**
     * Opens the screen and runs the main loop until its progress bar is hidden, which happens once
     * loading ends in cards, a message or an error.
     */
    private static Activity load(Activity main, int button, int progress) throws Exception {
        Activity screen = click(main, button);
        HomeScreen.runUntil(() -> !visible(screen, progress));
        return screen;
    }

    private static String loadedUrl(Activity web) {
        // Robolectric's shadow records the last address passed to loadUrl.
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Same as ApiTest.text, but for a card view rather than an activity.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void vkAndDonateOpenTheirPagesInWebView() throws Exception {
        MainActivity main = main();
        Activity vk = click(main, R.id.btn_vk);
        assertEquals("VK", text(vk, R.id.tv_webview_title));
        assertEquals("https://vk.com/example_community", loadedUrl(vk));
        WebView page = vk.findViewById(R.id.webview);
        // Calls the page's progress callback directly: 40 leaves the bar shown, and 100 hides it.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertTrue(visible(vk, R.id.webview_progress));
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertFalse(visible(vk, R.id.webview_progress));
        vk.findViewById(R.id.btn_webview_back).performClick();
        assertTrue(vk.isFinishing());

        // From the same main activity, the donate button opens its own page under its own title.
        Activity donate = click(main, R.id.btn_donate);
        assertEquals("Пополнить счёт", text(donate, R.id.tv_webview_title));
        assertEquals("https://launcher.example/donate.html", loadedUrl(donate));
    }

    @Test
    public void telegramSendsAppLinkElseOpensWebView() throws Exception {
        MainActivity main = main();
        // Makes Robolectric reject intents that no installed activity can handle, so with no app
        // for tg links the button falls back to the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity web = click(main, R.id.btn_telegram);
        assertEquals("Telegram", text(web, R.id.tv_webview_title));
        assertEquals("https://t.me/example_channel", loadedUrl(web));

        ComponentName app = new ComponentName("org.telegram.app", "org.telegram.app.Link");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("tg");
        // Registers an activity that handles tg links; the button then sends the tg link straight
        // to it instead of opening the WebView.
        packages().addActivityIfNotPresent(app);
        packages().addIntentFilterForActivity(app, links);
        main.findViewById(R.id.btn_telegram).performClick();
        assertEquals("tg://resolve?domain=example_channel", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsShowsCardsElseItsMessages() throws Exception {
        put("launcher/news.json", "[{\"title\": \"Релиз\", \"body\": \"Текст\", \"date\": \"2026-12-01\"},"
                + " {\"title\": \"Патч\", \"body\": \"Исправления\", \"date\": \"2026-12-10\"}]");
        MainActivity main = main();
        Activity news = load(main, R.id.btn_news, R.id.news_progress);
        ViewGroup cards = news.findViewById(R.id.news_container);
        // One card per array element, in order; the second card's title, date and body are
        // compared as one string.
        assertEquals(2, cards.getChildCount());
        View card = cards.getChildAt(1);
        assertEquals("Патч 2026-12-10 Исправления", text(card, R.id.tv_news_title) + " "
                + text(card, R.id.tv_news_date) + " " + text(card, R.id.tv_news_body));
        news.findViewById(R.id.btn_news_back).performClick();
        assertTrue(news.isFinishing());

        // An empty array shows the no-news message; a deleted file makes the fetch fail, so the
        // error text starts with its heading and a line break.
        put("launcher/news.json", "[]");
        assertEquals("Новостей пока нет", text(load(main, R.id.btn_news, R.id.news_progress), R.id.tv_news_error));
        Files.delete(www.resolve("launcher/news.json"));
        String error = text(load(main, R.id.btn_news, R.id.news_progress), R.id.tv_news_error);
        // The error text is passed as the assertion message, so a failure shows what was
        // displayed.
        assertTrue(error, error.startsWith("Ошибка загрузки новостей\n"));
    }

    @Test
    public void faqCardsOpenAndCloseElseItsMessages() throws Exception {
        put("launcher/faq.json", "[{\"question\": \"Как установить?\", \"answer\": \"Нажмите «Скачать».\"},"
                + " {\"question\": \"Где новости?\", \"answer\": \"В разделе «Новости».\"}]");
        MainActivity main = main();
        Activity faq = load(main, R.id.btn_faq, R.id.faq_progress);
        ViewGroup cards = faq.findViewById(R.id.faq_container);
        assertEquals(2, cards.getChildCount());
        View card = cards.getChildAt(1);
        View answer = card.findViewById(R.id.tv_faq_answer);
        // Answers start hidden with a down arrow; each click toggles both the answer and the
        // arrow.
        assertEquals("Где новости? ▼", text(card, R.id.tv_faq_question) + " " + text(card, R.id.tv_faq_arrow));
        assertEquals(View.GONE, answer.getVisibility());
        card.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("В разделе «Новости». ▲", text(card, R.id.tv_faq_answer) + " " + text(card, R.id.tv_faq_arrow));
        card.performClick();
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals("▼", text(card, R.id.tv_faq_arrow));
        faq.findViewById(R.id.btn_faq_back).performClick();
        assertTrue(faq.isFinishing());

        put("launcher/faq.json", "[]");
        // As with news, an empty array gives the no-questions message, and a missing file gives
        // the error heading plus the exception text.
        assertEquals("Вопросов пока нет", text(load(main, R.id.btn_faq, R.id.faq_progress), R.id.tv_faq_error));
        Files.delete(www.resolve("launcher/faq.json"));
        String error = text(load(main, R.id.btn_faq, R.id.faq_progress), R.id.tv_faq_error);
        assertTrue(error, error.startsWith("Ошибка загрузки FAQ\n"));
    }
}
