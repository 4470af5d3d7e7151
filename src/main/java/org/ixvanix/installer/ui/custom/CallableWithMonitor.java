package org.ixvanix.installer.ui.custom;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A task that reports its progress to the monitor it is given.
 */
public interface CallableWithMonitor<T> {
	T call(IProgressMonitor monitor) throws Exception;
}
