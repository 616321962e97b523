package io.github.belleto.reacademycraft.ability;

import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.api.CategoryDefinition;
import io.github.belleto.reacademycraft.api.SkillDefinition;

import java.util.AbstractList;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Identifier-based views over the framework-free {@link AbilityRegistry}. The
 * collection views re-read that registry's revision and rebuild their
 * snapshot when it changes.
 */
public final class RegistryViews {
	private RegistryViews() {
	}

	public static Identifier location(AbilityId id) {
		return Identifier.fromNamespaceAndPath(id.namespace(), id.path());
	}

	public static AbilityId id(Identifier location) {
		return new AbilityId(location.getNamespace(), location.getPath());
	}

	/** An unmodifiable, always-current view of {@code source} mapped to {@code T}. */
	public static <S, T> List<T> list(Supplier<List<S>> source, Function<S, T> convert) {
		// The cache is keyed only on AbilityRegistry.INSTANCE's revision, whatever the source is.
		// Revision -1 forces a build on first use. Each get and size call re-checks, so they can
		// see different snapshots across a registry change.
		return new AbstractList<>() {
			private int revision = -1;
			private List<T> cache = List.of();

			// synchronized keeps cache and revision consistent with each other when readers run
			// concurrently.
			private synchronized List<T> current() {
				int now = AbilityRegistry.INSTANCE.revision();
				if (now != revision) {
					List<T> out = new ArrayList<>();
					for (S value : source.get()) {
						out.add(convert.apply(value));
					}
					// List.copyOf rejects null elements, so convert must not return null.
					cache = List.copyOf(out);
					revision = now;
				}
				return cache;
			}

			@Override
			public T get(int index) {
				return current().get(index);
			}

			@Override
			public int size() {
				return current().size();
			}
		};
	}

	/** Current skill ids whose definition has the given activation kind. */
	public static Set<Identifier> skillsOfKind(ActivationKind kind) {
		// The set follows registry order. contains() on a non-Identifier is false.
		return new AbstractSet<>() {
			private int revision = -1;
			private Set<Identifier> cache = Set.of();

			private synchronized Set<Identifier> current() {
				int now = AbilityRegistry.INSTANCE.revision();
				if (now != revision) {
					LinkedHashSet<Identifier> out = new LinkedHashSet<>();
					for (SkillDefinition skill : AbilityRegistry.INSTANCE.skills()) {
						if (skill.kind() == kind) {
							out.add(location(skill.id()));
						}
					}
					cache = Collections.unmodifiableSet(out);
					revision = now;
				}
				return cache;
			}

			@Override
			public boolean contains(Object o) {
				return current().contains(o);
			}

			@Override
			public Iterator<Identifier> iterator() {
				return current().iterator();
			}

			@Override
			public int size() {
				return current().size();
			}
		};
	}

	/**
	 * Translation key of a skill's name, resolved through the registry. An
	 * unregistered id falls back to {@code <namespace>.skill.<path>}.
	 */
	public static String skillNameKey(Identifier skill) {
		SkillDefinition def = registered(skill);
		// An unregistered addon:beam falls back to "addon.skill.beam".
		return def != null ? def.presentation().nameKey() : skill.getNamespace() + ".skill." + skill.getPath();
	}

	public static String skillDescriptionKey(Identifier skill) {
		SkillDefinition def = registered(skill);
		// A registered skill without a description key also falls back to the developer key.
		if (def != null && def.presentation().descriptionKey() != null) {
			return def.presentation().descriptionKey();
		}
		return skill.getNamespace() + ".developer.desc." + skill.getPath();
	}

	public static String categoryNameKey(Identifier category) {
		CategoryDefinition def = category(category);
		return def != null ? def.presentation().nameKey() : category.getNamespace() + ".ability." + category.getPath();
	}

	/**
	 * The localized category name, or a not-installed message for a category
	 * that is not registered.
	 */
	public static Component categoryName(Identifier category) {
		CategoryDefinition def = category(category);
		return def != null ? Component.translatable(def.presentation().nameKey())
				: Component.translatable("academy.ability.not_installed", category.toString());
	}

	/** Whether the category is registered; malformed ids read as unregistered. */
	public static boolean categoryRegistered(Identifier category) {
		return category(category) != null;
	}

	/**
	 * Malformed ids raise IllegalArgumentException during conversion or lookup and read as
	 * unregistered.
	 */
	private static CategoryDefinition category(Identifier location) {
		try {
			return AbilityRegistry.INSTANCE.category(id(location));
		} catch (IllegalArgumentException invalid) {
			return null;
		}
	}

	private static SkillDefinition registered(Identifier location) {
		try {
			return AbilityRegistry.INSTANCE.skill(id(location));
		} catch (IllegalArgumentException invalid) {
			return null;
		}
	}

	/**
	 * The activation kind of a registered skill, or {@code null} when the id is
	 * null, malformed or not registered.
	 */
	public static ActivationKind kind(Identifier skill) {
		if (skill == null) {
			return null;
		}
		AbilityId id;
		// Only the id conversion is guarded here, and the registry lookup below runs unwrapped.
		try {
			id = id(skill);
		} catch (IllegalArgumentException invalid) {
			return null;
		}
		SkillDefinition def = AbilityRegistry.INSTANCE.skill(id);
		return def == null ? null : def.kind();
	}
}
