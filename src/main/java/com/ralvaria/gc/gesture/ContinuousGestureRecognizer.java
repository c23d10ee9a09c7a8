package com.ralvaria.gc.gesture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Continuous recognizer for drawn gestures, after the continuous recognition method for pen strokes
 * and touch-screen gestures that Kristensson and Denby published (2011).
 * <p>
 * Every template is cut into prefixes (the first tenth of its length, the first two tenths, ... the
 * whole), and each prefix is resampled to a fixed number of equidistant points and normalised for
 * position and size. A stroke, complete or still being drawn, is resampled and normalised the same
 * way and compared with every prefix: the mean distance between corresponding points gives a shape
 * likelihood (a Gaussian of the distance), and an end bias lowers the likelihood of prefixes that
 * cover less of the template. A template's probability is that of its best prefix, so a finished
 * stroke scores highest against whole templates, while a stroke in progress already ranks the
 * templates it begins.
 * <p>
 * Paths are lists of points; a null entry separates two strokes (a lift of the pen, or the next
 * finger), and the strokes are joined in their order to one path.
 */
public class ContinuousGestureRecognizer {

	/**
	 * A result from this probability on is a match: its percent is 100.
	 */
	public static final double THRESHOLD = 0.8;

	/** Points that each compared path is resampled to. */
	private static final int SAMPLE_POINTS = 32;

	/** Prefixes cut from each template: its length in tenths. */
	private static final int PREFIX_STEPS = 10;

	/** Side of the box that compared paths are scaled to. */
	private static final double NORMALIZED_SIZE = 1000;

	/**
	 * Spread of the shape likelihood, as a share of the normalised size: a mean point distance of
	 * 13 % of the box still gives THRESHOLD.
	 */
	private static final double SHAPE_SIGMA = 0.2;

	/** Spread of the end bias, as a share of the template's length. */
	private static final double END_SIGMA = 0.1;

	/**
	 * A point of a drawn path, in screen pixels.
	 */
	public static class Pt {
		public int x;
		public int y;

		public Pt(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * A recorded gesture path; pts may hold null entries between strokes.
	 */
	public static class Template {
		public String id;
		public List<Pt> pts;

		public Template(String id, List<Pt> pts) {
			this.id = id;
			this.pts = pts;
		}

		/**
		 * The number of strokes (fingers) in the path.
		 */
		public int getTouchPointCount() {
			int count = 0;
			boolean inStroke = false;
			if (pts != null) {
				for (Pt pt : pts) {
					if (pt == null) {
						inStroke = false;
					} else if (!inStroke) {
						inStroke = true;
						count++;
					}
				}
			}
			return count;
		}
	}

	/**
	 * A template with the object it stands for (for example the gesture to execute), and its
	 * prefixes, prepared by the recognizer.
	 */
	public static class Pattern {
		private final Template template;
		private final Object context;
		private double[][][] prefixes;

		public Pattern(Template template, Object context) {
			this.template = template;
			this.context = context;
		}

		public Object getContext() {
			return context;
		}
	}

	/**
	 * How well a stroke matches one pattern.
	 */
	public static class Result {
		private final Pattern pattern;
		private final double probability;

		Result(Pattern pattern, double probability) {
			this.pattern = pattern;
			this.probability = probability;
		}

		public Pattern getPattern() {
			return pattern;
		}

		/**
		 * The likelihood of the best prefix, from 0 to 1.
		 */
		public double getProbability() {
			return probability;
		}

		/**
		 * The probability as a share of THRESHOLD: 100 for a match, less otherwise.
		 */
		public int getProbabilityPercent() {
			if (probability >= THRESHOLD) {
				return 100;
			}
			return Math.min(99, (int) (probability / THRESHOLD * 100));
		}
	}

	private final List<Pattern> patterns = new ArrayList<Pattern>();

	/**
	 * Patterns without a template of at least two distinct points are left out.
	 */
	public ContinuousGestureRecognizer(List<Pattern> patterns) {
		for (Pattern pattern : patterns) {
			if (pattern.template == null) {
				continue;
			}
			double[][] path = toPath(pattern.template.pts);
			if (path == null) {
				continue;
			}
			double[] lengths = cumulativeLengths(path);
			double length = lengths[lengths.length - 1];
			pattern.prefixes = new double[PREFIX_STEPS][][];
			for (int i = 0; i < PREFIX_STEPS; i++) {
				double prefixLength = length * (i + 1) / PREFIX_STEPS;
				pattern.prefixes[i] = normalizeShape(resample(path, lengths, prefixLength, SAMPLE_POINTS));
			}
			this.patterns.add(pattern);
		}
	}

	/**
	 * Scores the stroke against every pattern; the results come best first.
	 *
	 * @throws IllegalArgumentException if the stroke has fewer than two distinct points
	 */
	public List<Result> recognize(List<Pt> input) {
		double[][] path = toPath(input);
		if (path == null) {
			throw new IllegalArgumentException("A gesture needs at least two distinct points");
		}
		double[] lengths = cumulativeLengths(path);
		double[][] shape = normalizeShape(resample(path, lengths, lengths[lengths.length - 1], SAMPLE_POINTS));

		List<Result> results = new ArrayList<Result>();
		for (Pattern pattern : patterns) {
			double best = 0;
			for (int i = 0; i < PREFIX_STEPS; i++) {
				double distance = meanDistance(shape, pattern.prefixes[i]) / NORMALIZED_SIZE / SHAPE_SIGMA;
				double missing = (PREFIX_STEPS - 1 - i) / (double) PREFIX_STEPS / END_SIGMA;
				double likelihood = Math.exp(-0.5 * distance * distance) * Math.exp(-0.5 * missing * missing);
				best = Math.max(best, likelihood);
			}
			results.add(new Result(pattern, best));
		}
		Collections.sort(results, new Comparator<Result>() {
			@Override
			public int compare(Result r1, Result r2) {
				return Double.compare(r2.probability, r1.probability);
			}
		});
		return results;
	}

	/**
	 * Scales the points, keeping their proportions, to fit the box at (x, y) of the given size, and
	 * centres them in it. Null entries are kept.
	 */
	public static List<Pt> normalize(List<Pt> pts, int x, int y, int width, int height) {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (Pt pt : pts) {
			if (pt != null) {
				minX = Math.min(minX, pt.x);
				minY = Math.min(minY, pt.y);
				maxX = Math.max(maxX, pt.x);
				maxY = Math.max(maxY, pt.y);
			}
		}
		List<Pt> result = new ArrayList<Pt>(pts.size());
		if (minX > maxX) {
			result.addAll(pts);
			return result;
		}
		int w = maxX - minX;
		int h = maxY - minY;
		double scale = Math.min(w == 0 ? Double.MAX_VALUE : width / (double) w,
				h == 0 ? Double.MAX_VALUE : height / (double) h);
		if (scale == Double.MAX_VALUE) {
			scale = 1;
		}
		double offsetX = x + (width - w * scale) / 2;
		double offsetY = y + (height - h * scale) / 2;
		for (Pt pt : pts) {
			if (pt == null) {
				result.add(null);
			} else {
				result.add(new Pt((int) Math.round(offsetX + (pt.x - minX) * scale),
						(int) Math.round(offsetY + (pt.y - minY) * scale)));
			}
		}
		return result;
	}

	/**
	 * The strokes joined to one path, or null with fewer than two distinct points.
	 */
	private static double[][] toPath(List<Pt> pts) {
		if (pts == null) {
			return null;
		}
		List<double[]> path = new ArrayList<double[]>(pts.size());
		for (Pt pt : pts) {
			if (pt != null) {
				double[] last = path.isEmpty() ? null : path.get(path.size() - 1);
				if (last == null || last[0] != pt.x || last[1] != pt.y) {
					path.add(new double[] { pt.x, pt.y });
				}
			}
		}
		return path.size() < 2 ? null : path.toArray(new double[path.size()][]);
	}

	private static double[] cumulativeLengths(double[][] path) {
		double[] lengths = new double[path.length];
		for (int i = 1; i < path.length; i++) {
			lengths[i] = lengths[i - 1] + Math.hypot(path[i][0] - path[i - 1][0], path[i][1] - path[i - 1][1]);
		}
		return lengths;
	}

	/**
	 * n points spaced equally along the path from its start to the given length.
	 */
	private static double[][] resample(double[][] path, double[] lengths, double length, int n) {
		double[][] result = new double[n][];
		int segment = 1;
		for (int i = 0; i < n; i++) {
			double at = length * i / (n - 1);
			while (segment < path.length - 1 && lengths[segment] < at) {
				segment++;
			}
			double segmentLength = lengths[segment] - lengths[segment - 1];
			double t = segmentLength == 0 ? 0 : (at - lengths[segment - 1]) / segmentLength;
			t = Math.max(0, Math.min(1, t));
			double[] a = path[segment - 1];
			double[] b = path[segment];
			result[i] = new double[] { a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t };
		}
		return result;
	}

	/**
	 * Moves the centroid to the origin and scales the longer side of the bounding box to
	 * NORMALIZED_SIZE, keeping the proportions. The points are changed in place.
	 */
	private static double[][] normalizeShape(double[][] pts) {
		double cx = 0, cy = 0;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (double[] pt : pts) {
			cx += pt[0];
			cy += pt[1];
			minX = Math.min(minX, pt[0]);
			minY = Math.min(minY, pt[1]);
			maxX = Math.max(maxX, pt[0]);
			maxY = Math.max(maxY, pt[1]);
		}
		cx /= pts.length;
		cy /= pts.length;
		double size = Math.max(maxX - minX, maxY - minY);
		double scale = size == 0 ? 1 : NORMALIZED_SIZE / size;
		for (double[] pt : pts) {
			pt[0] = (pt[0] - cx) * scale;
			pt[1] = (pt[1] - cy) * scale;
		}
		return pts;
	}

	private static double meanDistance(double[][] a, double[][] b) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += Math.hypot(a[i][0] - b[i][0], a[i][1] - b[i][1]);
		}
		return sum / a.length;
	}
}
