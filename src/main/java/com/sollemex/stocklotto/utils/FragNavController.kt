/*
 * switchTab is the only way the shown tab changes, and current, the fragment now shown, is the
 * only state it keeps. One transaction hides the previous fragment and shows or adds the target.
 * The restore cleanup runs before the first switchTab, and initialIndex must be a valid index into
 * fragments.
 */
package com.sollemex.stocklotto.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Shows one root fragment per tab in the container. A tab's fragment is added the first time it is
 * shown and only hidden when another tab is picked, so each tab keeps its state. Every switch is
 * committed at once, so the shown fragment's views exist when switchTab returns.
 * The tabs are always the fragments handed in: with a savedInstanceState, the tabs Android restored
 * from an earlier instance are removed first.
 */
class FragNavController(
    savedInstanceState: Bundle?,
    private val fragmentManager: FragmentManager,
    private val containerId: Int,
    private val fragments: List<Fragment>,
    initialIndex: Int
) {
    private var current: Fragment? = null

    init {
        if (savedInstanceState != null) {
            val transaction = fragmentManager.beginTransaction()
            // Every fragment in the container is removed, matched by container id. The restored
            // instances are not the objects in fragments, and without this they would stay added
            // underneath the new tabs.
            fragmentManager.fragments.filter { it.id == containerId }.forEach { transaction.remove(it) }
            transaction.commitNow()
        }
        switchTab(initialIndex)
    }

    fun switchTab(index: Int) {
        val target = fragments[index]
        // Picking the tab already shown makes no transaction at all.
        if (target === current) return
        val transaction = fragmentManager.beginTransaction()
        current?.let { transaction.hide(it) }
        if (target.isAdded) transaction.show(target) else transaction.add(containerId, target)
        // commitNow runs synchronously and cannot be combined with addToBackStack, so tab switches
        // never enter the back stack.
        transaction.commitNow()
        current = target
    }
}
