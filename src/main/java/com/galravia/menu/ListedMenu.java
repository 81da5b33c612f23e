/*
 * Shows a list of entries page by page in a chest inventory, with the top dataRows rows holding
 * one page and one extra bottom row holding navigation. Subclasses turn each entry into a MenuSlot
 * through getListedSlot, and setItems rebuilds the whole inventory for the current page. Each
 * slot's click is wrapped so the slot's own action, the onListedClick hook and an optional
 * ListedClickAction run in that order. setPage, setData and the page-stepping methods keep the
 * page index between 0 and getPages() - 1.
 */
package com.galravia.menu;

import com.galravia.menu.buttons.TextButton;
import com.galravia.utils.ItemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public abstract class ListedMenu<T> extends Menu {

    private final int dataRows;
    /**
     * Equals the number of data slots and the index of the first navigation slot, e.g. 3 rows give
     * 27 entries per page and navigation at slots 27, 31 and 35.
     */
    private final int dataPerPage;

    private List<T> data;
    /**
     * Zero-based page index.
     */
    private int page;

    private ListedClickAction<T> listedClickAction;

    private ItemStack previousPageItem = ItemUtil.create(new ItemStack(Material.ARROW), "§6Previous page");
    private ItemStack nextPageItem = ItemUtil.create(new ItemStack(Material.ARROW), "§6Next page");
    private ItemStack backItem = ItemUtil.create(new ItemStack(Material.BARRIER), "§cBack");

    public ListedMenu(String title, List<T> data, int dataRows) {
        // getMenuSize validates dataRows before any field is set and adds the navigation row.
        super(title, getMenuSize(dataRows));

        this.dataRows = dataRows;
        this.dataPerPage = dataRows * 9;
        // Copied, so later changes to the caller's list do not affect the menu.
        this.data = new ArrayList<>(data);
    }

    public ListedMenu(String title, List<T> data, int dataRows, Menu backmenu) {
        super(title, getMenuSize(dataRows), backmenu);

        this.dataRows = dataRows;
        this.dataPerPage = dataRows * 9;
        this.data = new ArrayList<>(data);
    }

    @Override
    public final void setItems() {
        // Both are cleared first so buttons from the previous page do not stay in slots the new
        // page leaves empty.
        buttonHashMap.clear();
        inventory.clear();

        // For example page 2 with 27 entries per page starts at data index 54.
        int startIndex = page * dataPerPage;

        for (int slot = 0; slot < dataPerPage; slot++) {
            int dataIndex = startIndex + slot;
            // The last page may be partly filled; stopping here leaves its remaining data slots
            // empty.
            if (dataIndex >= data.size()) {
                break;
            }

            T item = data.get(dataIndex);
            MenuSlot menuSlot = getListedSlot(item, dataIndex, slot);
            // A null slot from the subclass leaves that position empty but later entries are still
            // placed.
            if (menuSlot == null) {
                continue;
            }

            addSlot(slot, createListedSlot(menuSlot, item, dataIndex, slot));
        }

        addNavigationSlots();
    }

    public abstract MenuSlot getListedSlot(T item, int dataIndex, int slot);

    /**
     * Hook for subclasses; runs after the slot's own click action and before listedClickAction.
     */
    public void onListedClick(T item, int dataIndex, int slot, Player player, InventoryClickEvent e) {
    }

    public ListedClickAction<T> getListedClickAction() {
        return listedClickAction;
    }

    public void setListedClickAction(ListedClickAction<T> listedClickAction) {
        this.listedClickAction = listedClickAction;
    }

    public void nextPage() {
        if (hasNextPage()) {
            page++;
        }
    }

    public void previousPage() {
        if (hasPreviousPage()) {
            page--;
        }
    }

    public boolean hasNextPage() {
        // With 28 entries and 27 per page getPages is 2, so page 0 has a next page and page 1 does
        // not.
        return page < getPages() - 1;
    }

    public boolean hasPreviousPage() {
        return page > 0;
    }

    public boolean isListedDataSlot(int slot) {
        if (slot < 0 || slot >= dataPerPage) {
            return false;
        }

        // On page 1 with 27 per page, slot 3 maps to index 30 and counts only if the list holds at
        // least 31 entries.
        return page * dataPerPage + slot < data.size();
    }

    public T getListedDataBySlot(int slot) {
        if (!isListedDataSlot(slot)) {
            return null;
        }

        return data.get(page * dataPerPage + slot);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        if (page < 0) {
            this.page = 0;
            return;
        }

        // Clamps to the last page, e.g. asking for page 5 when only 2 exist gives page 1; getPages
        // is never below 1, so the result is never negative.
        this.page = Math.min(page, getPages() - 1);
    }

    public int getPages() {
        // An empty list still counts as one page, so page 0 stays valid and no page arrows are
        // shown.
        if (data.isEmpty()) {
            return 1;
        }

        return (int) Math.ceil((double) data.size() / dataPerPage);
    }

    public List<T> getData() {
        // Read-only view; changes go through setData.
        return Collections.unmodifiableList(data);
    }

    public void setData(List<T> data) {
        this.data = new ArrayList<>(data);
        // Re-applies the current page so a shorter list cannot leave the page past the end.
        setPage(page);
    }

    public int getDataRows() {
        return dataRows;
    }

    public int getDataPerPage() {
        return dataPerPage;
    }

    public ItemStack getPreviousPageItem() {
        return previousPageItem;
    }

    public void setPreviousPageItem(ItemStack previousPageItem) {
        this.previousPageItem = previousPageItem;
    }

    public ItemStack getNextPageItem() {
        return nextPageItem;
    }

    public void setNextPageItem(ItemStack nextPageItem) {
        this.nextPageItem = nextPageItem;
    }

    public ItemStack getBackItem() {
        return backItem;
    }

    public void setBackItem(ItemStack backItem) {
        this.backItem = backItem;
    }

    private MenuSlot createListedSlot(MenuSlot menuSlot, T item, int dataIndex, int slot) {
        // Keeps the original button; the entry, index and slot are captured when built and stay
        // fixed until setItems runs again.
        return new MenuSlot(menuSlot.getButton(), (p, e) -> {
            if (menuSlot.getClickAction() != null) {
                menuSlot.getClickAction().click(p, e);
            }

            onListedClick(item, dataIndex, slot, p, e);
            if (listedClickAction != null) {
                listedClickAction.click(item, dataIndex, slot, p, e);
            }
        });
    }

    private void addNavigationSlots() {
        int navigationStart = dataRows * 9;

        if (hasPreviousPage()) {
            // Steps back a page then reopens the menu for the player; the click is cancelled so
            // the arrow item stays in the menu.
            addSlot(navigationStart, new MenuSlot(new TextButton(previousPageItem), (p, e) -> {
                previousPage();
                open(p);
                e.setCancelled(true);
            }));
        }

        // The back button appears only when a parent menu was given, in the middle of the
        // navigation row.
        if (backmenu != null) {
            addSlot(navigationStart + 4, new MenuSlot(new TextButton(backItem), (p, e) -> {
                backmenu.open(p);
                e.setCancelled(true);
            }));
        }

        if (hasNextPage()) {
            addSlot(navigationStart + 8, new MenuSlot(new TextButton(nextPageItem), (p, e) -> {
                nextPage();
                open(p);
                e.setCancelled(true);
            }));
        }
    }

    private static int getMenuSize(int dataRows) {
        // One to five data rows plus the navigation row gives 18 to 54 slots, at most six chest
        // rows.
        if (dataRows < 1 || dataRows > 5) {
            throw new IllegalArgumentException("dataRows must be between 1 and 5");
        }

        return (dataRows + 1) * 9;
    }

    public interface ListedClickAction<T> {
        void click(T item, int dataIndex, int slot, Player player, InventoryClickEvent e);
    }
}
