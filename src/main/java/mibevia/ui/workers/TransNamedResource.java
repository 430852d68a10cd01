/*
 * Wraps a copy of a NamedResource with an Integer progress value that starts at zero and is read
 * and set directly.
 */
package mibevia.ui.workers;

import mibevia.ui.workers.user.NamedResource;

public class TransNamedResource extends NamedResource {
	Integer progress;

	public TransNamedResource(NamedResource rec) {
		super(rec);
		progress = 0;

	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

}
