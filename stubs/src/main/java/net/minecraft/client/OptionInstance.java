// Stand-in for the host (Minecraft / Fabric), written from the mod's own calls; not the real host.
package net.minecraft.client;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class OptionInstance<T> {
    private final Component caption;
    private final ValueSet<T> values;
    private final Function<T, Component> toString;
    private final TooltipSupplier<T> tooltip = value -> null;
    private T value;

    public OptionInstance(String key, T initial, ValueSet<T> values) {
        this.caption = Component.translatable(key);
        this.values = values;
        this.value = initial;
        this.toString = v -> Component.literal(caption.getString() + ": " + v);
    }

    public T get() { return value; }
    /**
     * An invalid value keeps the current one here; Minecraft logs an error and falls back to the
     * option's initial value.
     */
    public void set(T v) { value = values.validateValue(v).orElse(value); }
    public ValueSet<T> values() { return values; }
    @Override public String toString() { return caption.getString(); }

    static OptionInstance<Boolean> bool(String key, boolean initial) { return new OptionInstance<>(key, initial, new Cycle<>(List.of(true, false))); }
    static <E> OptionInstance<E> cycle(String key, E initial, List<E> list) { return new OptionInstance<>(key, initial, new Cycle<>(list)); }
    static OptionInstance<Integer> ints(String key, int initial, int min, int max) { return new OptionInstance<>(key, initial, new IntRange(min, max)); }
    static OptionInstance<Double> doubles(String key, double initial, double min, double max) { return new OptionInstance<>(key, initial, new DoubleRange(min, max)); }

    public interface TooltipSupplier<T> { Tooltip apply(T value); }
    public interface ValueSet<T> { Optional<T> validateValue(T value); }
    public interface ValueListSupplier<T> { List<T> getSelectedList(); }
    public interface ValueSetter<T> { void set(OptionInstance<T> option, T value); }
    public interface CycleableValueSet<T> extends ValueSet<T> {
        ValueListSupplier<T> valueListSupplier();
        default ValueSetter<T> valueSetter() { return OptionInstance::set; }
    }
    public interface SliderableValueSet<T> extends ValueSet<T> {
        double toSliderValue(T value);
        T fromSliderValue(double slider);
        default boolean applyValueImmediately() { return true; }
    }
    public interface SliderableOrCyclableValueSet<T> extends CycleableValueSet<T>, SliderableValueSet<T> { boolean createCycleButton(); }

    record Cycle<T>(List<T> list) implements CycleableValueSet<T> {
        public Optional<T> validateValue(T v) { return list.contains(v) ? Optional.of(v) : Optional.empty(); }
        public ValueListSupplier<T> valueListSupplier() { return () -> list; }
    }
    record IntRange(int min, int max) implements SliderableValueSet<Integer> {
        public Optional<Integer> validateValue(Integer v) { return v >= min && v <= max ? Optional.of(v) : Optional.empty(); }
        public double toSliderValue(Integer v) { return (v - min) / (double) Math.max(1, max - min); }
        public Integer fromSliderValue(double s) { return (int) Math.round(min + s * (max - min)); }
    }
    record DoubleRange(double min, double max) implements SliderableValueSet<Double> {
        public Optional<Double> validateValue(Double v) { return v >= min && v <= max ? Optional.of(v) : Optional.empty(); }
        public double toSliderValue(Double v) { return (v - min) / (max - min); }
        public Double fromSliderValue(double s) { return min + s * (max - min); }
    }
}
