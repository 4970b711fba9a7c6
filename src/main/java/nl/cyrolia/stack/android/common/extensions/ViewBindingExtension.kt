/*
 * Provides view-binding delegates. Activities get a binding inflated lazily, once, from their
 * layout inflater. Fragments get a property that builds a binding from the fragment's current view
 * and keeps it until the view lifecycle reaches onDestroy.
 */
package nl.cyrolia.stack.android.common.extensions

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The lazy value takes no lock, so its first read must not race a read on another thread.
 */
fun <T : ViewBinding> AppCompatActivity.viewBinding(
        factory: (LayoutInflater) -> T
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { factory.invoke(layoutInflater) }

private class ViewBindingProperty<T : ViewBinding>(
        private val fragment: Fragment,
        private val factory: (View) -> T
) : ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {

    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
            binding ?: factory(fragment.requireView()).also { viewBinding ->
                // Only cache the binding while the view lifecycle is alive
                if (fragment.viewLifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    fragment.viewLifecycleOwner.lifecycle.addObserver(this)
                    binding = viewBinding
                }
            }

    override fun onDestroy(owner: LifecycleOwner) {
        // Clearing the binding here means the first read after the view is recreated builds a new
        // binding, rather than returning one tied to the old view.
        binding = null
    }
}

fun <T : ViewBinding> Fragment.viewBinding(factory: (View) -> T): ReadOnlyProperty<Fragment, T> = ViewBindingProperty(this, factory)
