/*
 * Draws a searchable song list beside a side panel of playlist and playback buttons. It turns
 * clicks, wheel scrolls and arrow keys into calls on FavoriteMusicLibrary and
 * FavoriteMusicPlaybackManager. refreshFilter copies FavoriteMusicLibrary.all() into
 * filteredSongs, keeping only names that contain the search text. Rows are drawn from that list,
 * row clicks index into it, and Prev, Next and Shuffle pass it to the playback manager. The layout
 * arithmetic is repeated in init, render, the click handler and the scroll handler, so changing
 * one copy without the others misaligns hit boxes with drawn rows.
 */
package com.sysalix.voidscythe.client.music;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FavoriteMusicScreen extends Screen {
    /**
     * Row pitch shared by drawing, click hit-testing and scroll limits; each row is drawn 2 pixels
     * shorter, leaving a gap.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int SIDE_WIDTH = 136;

    private EditBox search;
    /**
     * Current search result in FavoriteMusicLibrary.all() order; rebuilt in place so the list
     * object passed to playback calls stays the same.
     */
    private final List<FavoriteSong> filteredSongs = new ArrayList<>();
    /**
     * Index of the first visible row; it may exceed the real maximum, because render and the click
     * handler clamp it again before use.
     */
    private int scroll;

    public FavoriteMusicScreen() {
        super(Component.m_237113_("Favorite Music Disc"));
    }

    @Override
    protected void m_7856_() {
        // With a width of 400, panelWidth is min(760, 364) = 364, left is 18, and listWidth is
        // max(260, 214) = 260, so the side buttons start at 292.
        int panelWidth = Math.min(760, this.f_96543_ - 36);
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = 28;
        int listWidth = Math.max(260, panelWidth - SIDE_WIDTH - 14);
        this.search = new EditBox(this.f_96547_, left + 10, top + 22, listWidth - 20, 20, Component.m_237113_("Search"));
        this.search.m_257771_(Component.m_237113_("Search songs"));
        // Any edit rebuilds the filter and jumps back to the first match, since the old offset may
        // lie past the shorter list.
        this.search.m_94151_(value -> {
            this.refreshFilter();
            this.scroll = 0;
        });
        this.m_142416_(this.search);

        int buttonLeft = left + listWidth + 14;
        int playlistButtonTop = top + 98;
        int buttonTop = top + 124;
        int buttonWidth = SIDE_WIDTH - 12;
        // Changing or creating a playlist is followed by a filter rebuild, so the rows redraw
        // against the new active playlist.
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {
            FavoriteMusicLibrary.previousPlaylist();
            this.refreshFilter();
        }).m_252987_(buttonLeft + 6, playlistButtonTop, 28, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("New"), button -> {
            FavoriteMusicLibrary.createPlaylist();
            this.refreshFilter();
        }).m_252987_(buttonLeft + 40, playlistButtonTop, 56, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {
            FavoriteMusicLibrary.nextPlaylist();
            this.refreshFilter();
        }).m_252987_(buttonLeft + 102, playlistButtonTop, 28, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Play List"), button -> {
            playPlaylist();
        }).m_252987_(buttonLeft + 6, buttonTop, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Stop"), button -> {
            FavoriteMusicPlaybackManager.stop();
        }).m_252987_(buttonLeft + 6, buttonTop + 26, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Prev"), button -> {
            FavoriteMusicPlaybackManager.playPrevious(this.filteredSongs);
        }).m_252987_(buttonLeft + 6, buttonTop + 52, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Next"), button -> {
            FavoriteMusicPlaybackManager.playNext(this.filteredSongs);
        }).m_252987_(buttonLeft + 6, buttonTop + 78, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Shuffle"), button -> {
            FavoriteMusicPlaybackManager.shuffle(this.filteredSongs);
        }).m_252987_(buttonLeft + 6, buttonTop + 104, buttonWidth, 20).m_253136_());
        // The label is read once here; the handler toggles looping and then rewrites its own label
        // from the new state.
        this.m_142416_(Button.m_253074_(Component.m_237113_(loopText()), button -> {
            FavoriteMusicPlaybackManager.toggleLoop();
            button.m_93666_(Component.m_237113_(loopText()));
        }).m_252987_(buttonLeft + 6, buttonTop + 130, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reload Songs"), button -> {
            FavoriteMusicLibrary.reload();
            this.refreshFilter();
        }).m_252987_(buttonLeft + 6, buttonTop + 156, buttonWidth, 20).m_253136_());

        // Fills the list once all widgets exist; the search box is already assigned, so its
        // current text is applied.
        this.refreshFilter();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        this.search.m_94120_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int panelWidth = Math.min(760, this.f_96543_ - 36);
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = 28;
        int listWidth = Math.max(260, panelWidth - SIDE_WIDTH - 14);
        int listRight = left + listWidth;
        int sideLeft = listRight + 14;
        // listTop works out to 78 and the list area is height - 96 tall, matching the constants in
        // the click and scroll handlers.
        int listTop = top + 50;
        int listBottom = this.f_96544_ - 18;

        graphics.m_280509_(left - 4, top - 4, left + panelWidth + 4, this.f_96544_ - 10, 0xD0101018);
        graphics.m_280509_(left, top, left + panelWidth, this.f_96544_ - 14, 0xE0181828);
        graphics.m_280509_(sideLeft, top + 18, sideLeft + SIDE_WIDTH, this.f_96544_ - 20, 0x70242A3A);
        graphics.m_280653_(this.f_96547_, this.f_96539_, left + listWidth / 2, top + 6, 0xD8CCFF);

        FavoriteSong current = FavoriteMusicPlaybackManager.currentSong();
        graphics.m_280137_(this.f_96547_, "Now Playing", sideLeft + SIDE_WIDTH / 2, top + 26, 0xD8CCFF);
        drawWrappedStatus(graphics, current == null ? "Nothing playing" : current.name(), sideLeft + 8, top + 40, SIDE_WIDTH - 16, current == null ? 0xA8A8B8 : 0x9ED8FF, 3);
        graphics.m_280137_(this.f_96547_, playlistTitle(), sideLeft + SIDE_WIDTH / 2, top + 74, 0xB8F7C2);
        graphics.m_280137_(this.f_96547_, playlistCountText(), sideLeft + SIDE_WIDTH / 2, top + 86, 0x8EA6D8);

        this.search.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Clips rows to the list area so a partly scrolled list never draws over the side panel.
        graphics.m_280588_(left + 4, listTop, listRight - 4, listBottom);
        int maxRows = Math.max(1, (listBottom - listTop) / ROW_HEIGHT);
        // With 10 songs, 6 visible rows and scroll 9, start becomes min(9, 4) = 4, so the last
        // page stays full.
        int start = Math.min(this.scroll, Math.max(0, this.filteredSongs.size() - maxRows));
        int y = listTop;
        // Stops at the end of the list or before a row would cross listBottom.
        for (int index = start; index < this.filteredSongs.size() && y + ROW_HEIGHT <= listBottom; index++, y += ROW_HEIGHT) {
            FavoriteSong song = this.filteredSongs.get(index);
            boolean playing = FavoriteMusicPlaybackManager.isPlaying(song);
            boolean saved = FavoriteMusicLibrary.inPlaylist(song);
            // The playing highlight wins over the alternating stripe colours.
            int rowColor = playing ? 0x804C2A80 : index % 2 == 0 ? 0x40303040 : 0x30282838;
            graphics.m_280509_(left + 8, y, listRight - 8, y + ROW_HEIGHT - 2, rowColor);
            // The name is clipped to listWidth - 164 pixels, leaving room for the duration, add
            // and play columns on the right.
            graphics.m_280056_(this.f_96547_, fitText(song.name(), listWidth - 164), left + 14, y + 5, playing ? 0xE7D3FF : 0xFFFFFF, false);
            graphics.m_280056_(this.f_96547_, song.durationText(), listRight - 132, y + 5, 0xB6B6C8, false);

            // These x offsets and widths are the hit boxes reused by the click handler.
            int addLeft = listRight - 84;
            graphics.m_280509_(addLeft, y + 3, addLeft + 30, y + 19, saved ? 0xAA3C744A : 0xAA34384A);
            graphics.m_280137_(this.f_96547_, saved ? "OK" : "+", addLeft + 15, y + 7, saved ? 0xD8FFD8 : 0xFFFFFF);

            int playLeft = listRight - 48;
            graphics.m_280509_(playLeft, y + 3, playLeft + 34, y + 19, playing ? 0xAA663388 : 0xAA284060);
            graphics.m_280137_(this.f_96547_, "Play", playLeft + 17, y + 7, 0xFFFFFF);
        }
        graphics.m_280618_();

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        RenderSystem.disableScissor();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons and clicks outside the boxes go to
        // the superclass for the widgets.
        if (button == 0) {
            int panelWidth = Math.min(760, this.f_96543_ - 36);
            int left = (this.f_96543_ - panelWidth) / 2;
            int listWidth = Math.max(260, panelWidth - SIDE_WIDTH - 14);
            int listRight = left + listWidth;
            int listTop = 78;
            int listBottom = this.f_96544_ - 18;
            if (mouseY >= listTop && mouseY <= listBottom) {
                int maxRows = Math.max(1, (listBottom - listTop) / ROW_HEIGHT);
                int start = Math.min(this.scroll, Math.max(0, this.filteredSongs.size() - maxRows));
                // With mouseY at 130, the row is (130 - 78) / 24 = 2, so index is start + 2.
                int row = (int) ((mouseY - listTop) / ROW_HEIGHT);
                int index = start + row;
                int addLeft = listRight - 84;
                int playLeft = listRight - 48;
                // The add box toggles the song's membership in the active playlist.
                if (index >= 0 && index < this.filteredSongs.size() && mouseX >= addLeft && mouseX <= addLeft + 30) {
                    FavoriteMusicLibrary.togglePlaylist(this.filteredSongs.get(index));
                    return true;
                }
                if (index >= 0 && index < this.filteredSongs.size() && mouseX >= playLeft && mouseX <= playLeft + 34) {
                    FavoriteSong song = this.filteredSongs.get(index);
                    // Songs in the active playlist start through playFromPlaylist; other songs
                    // play alone.
                    if (FavoriteMusicLibrary.inPlaylist(song)) {
                        FavoriteMusicPlaybackManager.playFromPlaylist(song);
                    } else {
                        FavoriteMusicPlaybackManager.play(song);
                    }
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // height - 96 is the same list height render uses, so this limit agrees with the clamp
        // there.
        int visibleRows = Math.max(1, (this.f_96544_ - 96) / ROW_HEIGHT);
        int maxScroll = Math.max(0, this.filteredSongs.size() - visibleRows);
        // Each wheel notch moves three rows, with positive delta scrolling up; from scroll 5 with
        // maxScroll 20, one notch up gives 2 and one notch down gives 8.
        this.scroll = Math.max(0, Math.min(maxScroll, this.scroll - (int) Math.signum(delta) * 3));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Right/Down arrow: next playlist
        if ((keyCode == 262 && !this.search.m_93696_()) || keyCode == 264) {
            FavoriteMusicLibrary.nextPlaylist();
            this.refreshFilter();
            return true;
        }
        // Left/Up arrow: previous playlist
        if ((keyCode == 263 && !this.search.m_93696_()) || keyCode == 265) {
            FavoriteMusicLibrary.previousPlaylist();
            this.refreshFilter();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void refreshFilter() {
        this.filteredSongs.clear();
        // The search box may still be null if this runs before it is built; an empty or blank
        // query keeps every song.
        String query = this.search == null ? "" : this.search.m_94155_().toLowerCase(Locale.ROOT).trim();
        for (FavoriteSong song : FavoriteMusicLibrary.all()) {
            if (!query.isEmpty() && !song.name().toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            this.filteredSongs.add(song);
        }
    }

    private void playPlaylist() {
        List<FavoriteSong> playlist = FavoriteMusicLibrary.playlist();
        if (!playlist.isEmpty()) {
            // Starts from the first saved song; an empty playlist does nothing.
            FavoriteMusicPlaybackManager.playFromPlaylist(playlist.get(0));
        }
    }

    private static String loopText() {
        return FavoriteMusicPlaybackManager.isLooping() ? "Loop List: On" : "Loop List: Off";
    }

    private static String playlistTitle() {
        // Shows the active playlist name followed by its position and the total, as "name 2/5".
        return FavoriteMusicLibrary.activePlaylistName() + " " + FavoriteMusicLibrary.activePlaylistNumber() + "/" + FavoriteMusicLibrary.playlistCount();
    }

    private static String playlistCountText() {
        int size = FavoriteMusicLibrary.playlist().size();
        return size == 1 ? "1 saved song" : size + " saved songs";
    }

    /**
     * Lines are 10 pixels apart, and at most maxLines are drawn.
     */
    private void drawWrappedStatus(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color, int maxLines) {
        List<String> lines = wrapText(text, maxWidth, maxLines);
        for (int i = 0; i < lines.size(); i++) {
            graphics.m_280056_(this.f_96547_, lines.get(i), x, y + i * 10, color, false);
        }
    }

    /**
     * Greedy word wrap: each word joins the current line while the pixel width fits; otherwise the
     * line is stored and the word starts a new one.
     */
    private List<String> wrapText(String text, int maxWidth, int maxLines) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (this.f_96547_.m_92895_(next) <= maxWidth) {
                line.setLength(0);
                line.append(next);
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(line.toString());
            }
            line.setLength(0);
            line.append(word);
            // When maxLines - 1 lines are stored, the loop stops and the word just moved becomes
            // the last line; any later words are dropped.
            if (lines.size() >= maxLines - 1) {
                break;
            }
        }
        // Only this last line goes through fitText, so only it can gain an ellipsis.
        if (!line.isEmpty() && lines.size() < maxLines) {
            lines.add(fitText(line.toString(), maxWidth));
        }
        return lines;
    }

    private String fitText(String text, int maxWidth) {
        if (this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        String shortened = text;
        // Drops one character at a time until text plus "..." fits, but keeps at least three
        // characters, so a very narrow width can still overflow.
        while (shortened.length() > 3 && this.f_96547_.m_92895_(shortened + "...") > maxWidth) {
            shortened = shortened.substring(0, shortened.length() - 1);
        }
        return shortened + "...";
    }
}
