package com.vmware.vcac.platform.content.layout;

import com.vmware.vcac.platform.content.evaluators.CallbackEvaluator;
import com.vmware.vcac.platform.content.evaluators.SimpleEvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.facets.Constraint;
import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.facets.ElementStateTransformation;
import com.vmware.vcac.platform.content.facets.FacetValueMap;
import com.vmware.vcac.platform.content.facets.ReadOnlyConstraint;
import com.vmware.vcac.platform.content.facets.ReadOnlyElementStateTransformation;
import com.vmware.vcac.platform.content.layout.builder.LayoutBuilder;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.GwtCollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility around the layout model
 */
public class LayoutUtil {

   /**
    * Shared, stateless instance: it only delegates to the read-only transformation, so reuse
    * across calls is fine.
    */
   private static final FieldStateTransformingVisitor READ_ONLY_VISITOR =
      new FieldStateTransformingVisitor(ReadOnlyElementStateTransformation.INSTANCE);


   /**
    * Calls the {@link LayoutElement#accept(LayoutElementVisitor)} on each of
    * the elements in the list.
    * 
    * @param elements list of elements to visit
    * @param visitor visitor to use
    * @return the result from all the calls in the same order as the elements
    * @see #visitAllWithoutResults(Iterable, LayoutElementVisitor)
    */
   public static <T> List<T> visitAllWithResults(Collection<? extends LayoutElement> elements,
                                                 LayoutElementVisitor<T> visitor)
   {
      Assert.notNull(elements, "Elements was null");
      Assert.notNull(visitor, "Visitor was null");

      // Sized up front to the element count, because exactly one result is added per element.
      List<T> results = new ArrayList<T>(elements.size());
      for (LayoutElement element : elements) {
         T result = element.accept(visitor);
         // Null results from visitors are kept, so the result list always has the same size and
         // order as the input.
         results.add(result);
      }

      return results;
   }

   /**
    * Call the {@link LayoutElement#accept(LayoutElementVisitor)} method of each
    * element in the list.
    * 
    * @param elements the elements to call accept on
    * @param visitor the visitor to pass along to the accept method
    * @see #visitAllWithResults(Collection, LayoutElementVisitor)
    */
   public static void
      visitAllWithoutResults(Iterable<? extends LayoutElement> elements,
                             LayoutElementVisitor<?> visitor)
   {
      Assert.notNull(elements, "Elements was null");
      Assert.notNull(visitor, "Visitor was null");

      for (LayoutElement element : elements) {
         element.accept(visitor);
      }
   }

   /**
    * Calls the {@link LayoutFlowElement#accept(LayoutFlowElementVisitor)} on
    * each of the elements in the list.
    * 
    * @param elements list of elements to visit
    * @param visitor visitor to use
    * @return the result from all the calls in the same order as the elements
    * @see #visitAllWithoutResults(Iterable, LayoutFlowElementVisitor)
    */
   public static <T> List<T> visitAllWithResults(Collection<? extends LayoutFlowElement> elements,
                                                 LayoutFlowElementVisitor<T> visitor)
   {
      Assert.notNull(elements, "Elements was null");
      Assert.notNull(visitor, "Visitor was null");

      List<T> results = new ArrayList<T>(elements.size());
      for (LayoutFlowElement element : elements) {
         T result = element.accept(visitor);
         results.add(result);
      }

      return results;
   }

   /**
    * Call the {@link LayoutFlowElement#accept(LayoutFlowElementVisitor)} method
    * of each element in the list.
    * 
    * @param elements the elements to call accept on
    * @param visitor the visitor to pass along to the accept method
    * @see #visitAllWithResults(Collection, LayoutFlowElementVisitor)
    */
   public static void
      visitAllWithoutResults(Iterable<? extends LayoutFlowElement> elements,
                             LayoutFlowElementVisitor<?> visitor)
   {
      Assert.notNull(elements, "Elements was null");
      Assert.notNull(visitor, "Visitor was null");

      for (LayoutFlowElement element : elements) {
         element.accept(visitor);
      }
   }

   /**
    * Creates a layout consisting of a single full-width extension.
    * 
    * @param extensionId the extension id, also used as the id of the
    *           extension element
    * @return new layout instance
    */
   public static Layout createExtensionDrivenLayoutById(String extensionId)
   {
      // Span 4 is the full width, giving one extension across the whole row. The id doubles as
      // element id and extension id.
      return new LayoutBuilder().addPage().addGrid().addRow().addExtension()
         .withId(extensionId).withExtensionId(extensionId)
         .withSpan(4).done().done().done().done().build();
   }

   /**
    * Creates a layout consisting of a single full-width extension.
    * 
    * @param extensionPointId the extension point id that will result in the
    *           layout rendering all matching extensions
    * @return new layout instance
    */
   public static Layout createExtensionDrivenLayoutByPointId(String extensionPointId)
   {
      // Same shape as above, but it selects by extension point, so every matching extension may
      // render in this cell.
      return new LayoutBuilder().addPage().addGrid().addRow().addExtension()
         .withId(extensionPointId)
         .withExtensionPointId(extensionPointId)
         .withSpan(4).done().done().done().done().build();
   }

   /**
    * Makes every field in every layout element of the list passed in read-only.
    * 
    * @param layoutElements list of layout elements to make read-only.
    */
   public static <T extends LayoutElement> void makeReadOnly(List<T> layoutElements)
   {
      // Changes the given elements in place; nothing is copied.
      visitAllWithoutResults(layoutElements, READ_ONLY_VISITOR);
   }

   /**
    * Makes every field in every layout element of the tree with root an
    * {@code element} read-only.
    * 
    * @param element the element to make read-only
    */
   public static void makeReadOnly(LayoutElement element)
   {
      Assert.notNull(element, "Element was null");
      element.accept(READ_ONLY_VISITOR);
   }
   
   /**
    * Makes the facets read-only.
    */
   public static void makeReadOnly(FacetValueMap facets)
   {
      Assert.notNull(facets, "Facets were null");
      // Sets the read-only constraint to true, replacing any previous value for that facet.
      facets.put(ReadOnlyConstraint.class, BooleanLiteral.TRUE);
   }
   

   /**
    * Reads all field paths that reference fields in the layout tree rooted by
    * {@code element}.
    * 
    * @param element the root of the tree to scan.
    * @return the set of paths that identify the fields.
    */
   public static Set<String> getLayoutFieldPaths(LayoutElement element)
   {
      Assert.notNull(element, "Element was null");
      // A new visitor per call, because it gathers paths into its own set.
      FieldPathDetectingVisitor visitor = new FieldPathDetectingVisitor();
      element.accept(visitor);
      // Returns the visitor's own mutable set, which callers may extend.
      return visitor.getPaths();
   }

   /**
    * Reads all field paths that reference fields in the layout tree rooted by
    * {@code element} as well as the fields that the nodes in the tree depends
    * on.
    * 
    * @param element the root of the tree to scan.
    * @return the set of paths that identify the fields.
    */
   public static Set<String> getLayoutFieldPathsAndDependencies(LayoutElement element)
   {
      // Field ids are collected first, then the paths the evaluators depend on are merged into the
      // same set, so duplicates are dropped.
      Set<String> paths = getLayoutFieldPaths(element);
      SimpleEvaluatorDependencyVisitor visitor
         = new SimpleEvaluatorDependencyVisitor();
      element.visitDependencies(visitor);
      paths.addAll(visitor.getRegisteredPaths());

      return paths;
   }

   /**
    * Tests whether the state has a facet evaluated by a callback or has any
    * dependencies.
    */
   public static boolean hasElementStateCallback(ElementState state)
   {
      // Any facet whose value is a callback evaluator is enough; later facets are not checked.
      for (Constraint constraint : state.getFacets()) {
         if (constraint.getValue() instanceof CallbackEvaluator) {
            return true;
         }
      }

      // A null dependency collection counts as none.
      if (!GwtCollectionUtil.isNullOrEmpty(state.getDependencies())) {
         return true;
      }

      return false;
   }

   /**
    * Transform the state of accepted layout elements.
    */
   private static class FieldStateTransformingVisitor
      implements LayoutElementVisitor<Void> {

      /**
       * Applied to each field reached; container elements are only walked through.
       */
      private ElementStateTransformation transformation;


      /**
       * Construct a new state transformer with transformation that will be
       * applied.
       * 
       * @param transformation the transformation to apply
       */
      FieldStateTransformingVisitor(ElementStateTransformation transformation)
      {
         this.transformation = transformation;
      }

      @Override
      public Void visit(Layout layout)
      {
         // Walks down from layout to pages, sections, rows and flows until it reaches the fields.
         visitAllWithoutResults(layout.getPages(), this);
         return null;
      }

      @Override
      public Void visit(LayoutPage page)
      {
         visitAllWithoutResults(page.getSections(), this);
         return null;
      }

      @Override
      public Void visit(LayoutSection section)
      {
         visitAllWithoutResults(section.getRows(), this);
         return null;
      }

      @Override
      public Void visit(LayoutRow row)
      {
         visitAllWithoutResults(row.getItems(), this);
         return null;
      }

      @Override
      public Void visit(LayoutFlow flow)
      {
         visitAllWithoutResults(flow.getParts(), this);
         return null;
      }

      @Override
      public Void visit(LayoutPlaceholderCell placeholder)
      {
         // Placeholders, text and extensions have no field state, so they are left alone.
         return null;
      }

      @Override
      public Void visit(LayoutText text)
      {
         return null;
      }

      @Override
      public Void visit(LayoutExtension extension)
      {
         return null;
      }

      @Override
      public Void visit(LayoutField layoutField)
      {
         // Changes the field's state in place.
         transformation.transformState(layoutField);
         return null;
      }
   }

   /**
    * Collects all paths of layout fields that can be found while scanning a
    * layout.
    */
   private static class FieldPathDetectingVisitor
      implements LayoutElementVisitor<Void> {

      /**
       * A hash set, so a field id that appears more than once is recorded once and no order is
       * kept.
       */
      private final Set<String> paths = new HashSet<String>();


      /**
       * Returns a set of paths that references layout fields in the layout.
       * 
       * @return the set of paths
       */
      public Set<String> getPaths()
      {
         return this.paths;
      }

      @Override
      public Void visit(Layout layout)
      {
         visitAllWithoutResults(layout.getPages(), this);
         return null;
      }

      @Override
      public Void visit(LayoutPage page)
      {
         visitAllWithoutResults(page.getSections(), this);
         return null;
      }

      @Override
      public Void visit(LayoutSection section)
      {
         visitAllWithoutResults(section.getRows(), this);
         return null;
      }

      @Override
      public Void visit(LayoutRow row)
      {
         visitAllWithoutResults(row.getItems(), this);
         return null;
      }

      @Override
      public Void visit(LayoutFlow flow)
      {
         visitAllWithoutResults(flow.getParts(), this);
         return null;
      }

      @Override
      public Void visit(LayoutPlaceholderCell placeholder)
      {
         // Only fields have paths; other leaf elements add nothing.
         return null;
      }

      @Override
      public Void visit(LayoutText text)
      {
         return null;
      }

      @Override
      public Void visit(LayoutExtension extension)
      {
         return null;
      }

      @Override
      public Void visit(LayoutField layoutField)
      {
         // The id is used as the path as it is; a field without an id adds null to the set.
         paths.add(layoutField.getId());
         return null;
      }
   }

}
