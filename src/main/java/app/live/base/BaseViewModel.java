/*
 * A ViewModel base with no members of its own, generic over T.
 */
package app.live.base;

import androidx.lifecycle.ViewModel;

public class BaseViewModel<T> extends ViewModel {
}
